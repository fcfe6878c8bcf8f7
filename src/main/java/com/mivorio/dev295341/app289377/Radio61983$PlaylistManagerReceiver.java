/*
 * Applies the playlist manager's broadcasts to a Radio61983 screen. On a loaded or expanded result
 * it takes Radio61983_PlaylistManager's static current playlist, sets its repeat mode to OFF and
 * its order to the screen's playback order, and makes it the activity's playlist. The list is then
 * handed to the service through syncServicePlaylist and redrawn. A not-loaded result starts an
 * expansion instead, and its PLAYLIST_EXPANDED broadcast comes back here. The expanded case and an
 * ERROR_EXPANDING error both hide the refresh progress indicator.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61983$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * The screen whose playlist, list view and service this receiver updates.
	 */
	final Radio61983 activity;

	public Radio61983$PlaylistManagerReceiver(Radio61983 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gets the intent's Action
		String action = intent.getAction();

		if ("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The check runs before activity.playlist is replaced, because afterwards it would
			// compare against the new list. It is true when the service exists and has no list or
			// is on the screen's old list; a null service makes it false, so the service calls
			// below cannot run on null.
			boolean serviceList = true;
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				serviceList = false;
			}
			// A reloaded list always starts with repeat OFF, whatever mode the preferences hold.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlaylistMode();
			Playlist newList = Radio61983_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the loaded case saves here; the expand request asks the manager to save
				// after expanding.
				activity.savePlaylist();
				// When the service was on the old list or had none, it also gets the new list
				// here, whatever syncServicePlaylist did.
				if (serviceList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlayingUi();
				// When the service is paused on this list, the time starts blinking again.
				if ((activity.audioService != null) && activity.isPlaylistActive()
						&& (activity.audioService.getState() == PlaybackState.Paused)) {
	                if (activity.progressHelper != null) {
	                    activity.progressHelper.startBlinking();
	                }
				}
			}
		} else if ("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No stored list was available, so one is expanded from the track resources.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceList = true;
			if ((activity.audioService == null)
					|| ((activity.audioService.getPlaylist() != null) && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				serviceList = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = activity.getPlaylistMode();
			Playlist newList = Radio61983_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (serviceList) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden even when the manager has no current list.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev295341.app289377.Radio61983.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR broadcast reaches this branch; PLAYLIST_SAVED matches none of the
			// branches and gets no handling.
			String statusText = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				PlaylistStatus status;
				try {
					// An unknown status name ends the handling without any UI change.
					status = PlaylistStatus.valueOf(statusText);
				} catch (IllegalArgumentException e) {
					return;
				}
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

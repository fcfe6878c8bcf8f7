/*
 * Handles the playlist manager's broadcasts and updates the activity's playlist after a load or
 * expansion request. LOADED and EXPANDED both take the manager's current playlist, force its
 * repeat mode to OFF, keep the activity's playback order, sync it to the audio service and rebind
 * the list. LOADED also saves the list and refreshes the now-playing state. NOT_LOADED asks for an
 * expansion, and its outcome comes back as EXPANDED or ERROR.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156391$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio156391 activity;

	public Radio156391$PlaylistManagerReceiver(Radio156391 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no playlist or holds the same one, so the new list should
			// replace it. It stays false while no service is bound, which keeps the later
			// audioService calls off a null service.
			boolean wasPlayingThisPlaylist = false;
			if (this.activity.audioService != null) {
				Playlist servicePlaylist = this.activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.isSamePlaylist(this.activity.playlist))
					wasPlayingThisPlaylist = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			// Read before the playlist field is replaced, so the order comes from the old list (or
			// else the service, or else SEQUENTIAL) and carries over to the new one.
			PlaybackOrder playbackOrder = this.activity.getPlaybackOrder();
			Playlist serviceList = Radio156391_PlaylistManager
			.getCurrentPlaylist();
			// A null current playlist leaves the activity's list, adapter and service as they
			// were.
			if (serviceList != null) {
				this.activity.playlist = serviceList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaybackOrder(playbackOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				// Written back through the manager as Radio156391_playlist.json. The EXPANDED
				// branch has no such call because expandPlaylist already asks the manager to save
				// after expanding.
				this.activity.savePlaylist();
				if (wasPlayingThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
				//This should update the desired index number (needed since we probably didn't have a list
				//when we first returned and called updateNowPlaying().
				this.activity.updateNowPlaying();
				// updateNowPlaying sets the buttons and time but never starts blinking, so a
				// paused service needs it started here.
				if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()) {
					if (this.activity.audioService.getState() == PlaybackState.Paused)
						this.activity.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No saved list could be loaded, so the list is built again from the bundled track
			// resources.
			this.activity.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlayingThisPlaylist = false;
			if (this.activity.audioService != null) {
				Playlist servicePlaylist = this.activity.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist
						.isSamePlaylist(this.activity.playlist))
					wasPlayingThisPlaylist = true;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = this.activity.getPlaybackOrder();
			Playlist serviceList = Radio156391_PlaylistManager
				.getCurrentPlaylist();
			if (serviceList != null) {
				this.activity.playlist = serviceList;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlaybackOrder(playbackOrder);
				this.activity.syncServicePlaylist(this.activity.playlist);
				this.activity.updateListAdapter(this.activity.getListView());
				if (wasPlayingThisPlaylist) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// Runs even when no playlist came back, so the spinner started by expandPlaylist
			// always stops.
			this.activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev295341.app289377.Radio156391.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Only the ERROR action gets here, because PLAYLIST_SAVED fails the first test. A
			// missing STATUS extra does nothing.
			String statusValue = intent
					.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (statusValue != null) {
				// The extra must be an exact PlaylistStatus constant name or valueOf throws. Only
				// ERROR_EXPANDING has an effect: it stops the refresh spinner.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusValue);
				switch (status) {
				case ERROR_EXPANDING:
					this.activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}

/*
 * Handles the playlist manager service's broadcasts for the radio activity. A loaded or expanded
 * playlist is taken from Radio61989_PlaylistManager's shared current playlist and given the
 * activity's repeat mode and playback order. It is then synced into the audio service and shown in
 * the list. A failed load starts an expansion instead, and an expansion error hides the refresh
 * spinner. The activity's playlist field is replaced here, so isPlaying is computed first and
 * compares the service against the previous playlist.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61989$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio61989 activity;


	public Radio61989$PlaylistManagerReceiver(Radio61989 aActivity) {

		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();
		Playlist playlist;
		RepeatMode repeatMode;
		PlaybackOrder playbackOrder;
		if("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// True when the service has no playlist, or holds one that isSamePlaylist matches with
			// the activity's playlist before this load. Only then is the new playlist pushed into
			// the service below.
			final boolean isPlaying = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			repeatMode = Radio61989.getRepeatMode();
			playbackOrder = activity.getPlaybackOrder();
			playlist = Radio61989_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				// The manager's object becomes the activity's playlist itself, so later changes to
				// the activity's playlist also change the manager's current playlist.
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncPlaylistWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the load path saves here; expandPlaylist already sends SAVE_AFTER_EXPANDING
				// with its request.
				activity.savePlaylist();
				if(isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateNowPlaying();
				// A paused player on this playlist makes the time view blink, the same as a Paused
				// state broadcast does.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if(activity.progressUpdater != null) {
							activity.progressUpdater.startBlinking();
						}
					}
				}

			}
		} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Without a stored playlist the list is rebuilt through the manager, which later
			// answers with PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean isPlaying = activity.audioService != null
				&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			repeatMode = Radio61989.getRepeatMode();
			playbackOrder = activity.getPlaybackOrder();
			playlist = Radio61989_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaybackOrder(playbackOrder);
				activity.syncPlaylistWithService(activity.playlist);
				activity.refreshList(activity.getListView());
				if(isPlaying) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the manager has no current playlist, so a null
			// result does not leave it spinning.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do.
		} else if("com.mivorio.dev295341.app289377.Radio61989.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatusString = intent.getStringExtra(
				"com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if(errorStatusString != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant. Only
				// ERROR_EXPANDING changes anything.
				PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorStatusString);
				switch(errorStatus) {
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

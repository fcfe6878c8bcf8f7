/*
 * Applies playlist manager results to the host activity. A loaded or expanded playlist is read
 * from the manager's static current playlist, set to repeat off and the saved order, synced with
 * the player, and shown. A load also saves the list and restarts time blinking when the player is
 * paused. A failed load starts an expansion, whose result comes back here as expanded or error.
 * Only an expansion error hides the refresh progress.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for intents from the PlaylistManager.
 */

public class Radio61997$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio61997 radio;

	public Radio61997$PlaylistManagerReceiver(Radio61997 host) {
		radio = host;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before radio.playlist is replaced, so it compares against the old
			// list. A service with no playlist counts as playing, so it is handed the new one.
			boolean playingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playMode = radio.getPlaylistMode();
			// A null result leaves the host's current playlist and list view unchanged.
			Playlist playlist = Radio61997_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				// Repeat is forced off whatever REPEAT_MODE is saved in the preferences.
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playMode);
				// syncPlaylist copies the service's current index and state onto the new list
				// before it is displayed.
				radio.syncPlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				radio.savePlaylist();
				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null && radio.isPlayingPlaylist()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						// Restarts blinking for a paused player, since this activity instance may
						// not have started it.
						radio.startTimeBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The result of the expansion arrives later as PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playingPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
					radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playMode = radio.getPlaylistMode();
			Playlist playlist = Radio61997_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playMode);
				radio.syncPlaylist(radio.playlist);
				radio.updateListView(radio.getListView());
				if (playingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The progress is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.mivorio.dev295341.app289377.Radio61997.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a name that is not a PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}

/*
 * Applies Radio41994_PlaylistManager results to the radio screen. A loaded or expanded playlist is
 * read from the manager's static getPlaylist, set to repeat off with the screen's current order,
 * and pushed to the service and the list; a loaded one is also saved. A failed load starts an
 * expansion. A successful expansion, or an error with status ERROR_EXPANDING, hides the refresh
 * spinner.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41994$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio41994 radio;
	
	public Radio41994$PlaylistManagerReceiver(Radio41994 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before radio.playlist is replaced, so it compares the service
			// against the old playlist. It is true when the service has no playlist or holds the
			// same playlist as the screen.
			boolean replaceAudioPlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder order = radio.getPlaylistMode();
			Playlist loaded = Radio41994_PlaylistManager.getPlaylist();
			// A null result from the manager leaves the screen unchanged.
			if (loaded != null) {
				radio.playlist = loaded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(order);
				radio.updateServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();
				if (replaceAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				// The time blinks again if the service is paused on this playlist, since the list
				// refresh does not restart it.
				if ((radio.audioService != null) && (radio.isPlayingPlaylist())) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						radio.startTimeBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean replaceAudioPlaylist = (radio.audioService != null) && ((radio.audioService.getPlaylist() == null) || (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder order = radio.getPlaylistMode();
			Playlist expanded = Radio41994_PlaylistManager.getPlaylist();
			if (expanded != null) {
				radio.playlist = expanded;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(order);
				radio.updateServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (replaceAudioPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when no playlist came back.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev295341.app289377.Radio41994.PlaylistManager.broadcast.ERROR".equals(action)) {
			String errorStatus = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (errorStatus != null){
				// valueOf throws on a status name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
				switch (status) {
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

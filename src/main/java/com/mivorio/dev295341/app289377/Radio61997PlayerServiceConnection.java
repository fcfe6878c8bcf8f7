/*
 * Binds Radio61997 to the playback service and, once connected, makes the screen and the service
 * agree on one playlist. onServiceConnected stores the service, sets serviceBound, refreshes the
 * now-playing display and may start time blinking. If the screen holds a playlist, the service
 * receives it when its own is empty, or lends its own instance back when both are the same
 * playlist. A different non-empty service playlist is left untouched. Disconnection only drops the
 * bound flag.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61997. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class Radio61997PlayerServiceConnection implements ServiceConnection {
	final Radio61997 radio;

	Radio61997PlayerServiceConnection(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder; any other type throws ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
		Radio61997.getGridHelper();
		radio.updateNowPlaying();
		// startTimeBlinking runs only when isPlayingPlaylist holds and the service reports Paused;
		// any other state leaves the time text as it is.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.startTimeBlinking();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by this screen's playlist.
			// Otherwise the screen takes the service's playlist when it is the same one, and the
			// adapter is repointed.
			if (playlist == null || playlist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio61997.isAutoResume());
			} else if (radio.playlist.isSamePlaylist(playlist)) {
				// The screen adopts the service's instance, so both refer to one Playlist object
				// from here on.
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio61997.isAutoResume());
				Radio61997.isAutoResume();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			Radio61997.isAutoResume();
			// The two follow-up calls run only on a fresh start with a playlist.
			if (radio.needsSelectionRestore) {
				radio.updateListView(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}

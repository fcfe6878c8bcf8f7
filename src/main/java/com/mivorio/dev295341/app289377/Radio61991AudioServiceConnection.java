/*
 * Binds Radio61991 to the audio service. On connect it stores the service, sets serviceBound and
 * updates the now-playing display. It starts time blinking if the service is paused on this
 * activity's playlist. When the activity has a playlist, it then gives it to a service whose
 * playlist is absent or empty, or adopts the service's instance when isSamePlaylist matches.
 * Disconnect clears only serviceBound.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61991. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class Radio61991AudioServiceConnection implements ServiceConnection {
	final Radio61991 radio;

	Radio61991AudioServiceConnection(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
		// Set before updateNowPlaying, so that call already sees serviceBound true.
		radio.serviceBound = true;
		Radio61991.getGridHelper();
		radio.updateNowPlaying();
		if(radio.audioService != null && radio.isPlayingPlaylist() 
				&& radio.audioService.getState() == PlaybackState.Paused) {
			radio.startTimeBlinking();
		}
		if(radio.playlist != null && radio.audioService != null) {
			// A non-empty service playlist that isSamePlaylist rejects matches neither branch, so
			// both playlists stay as they were.
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the activity's own.
			if(servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio61991.isAutoResume());
			}
			else if(radio.playlist.isSamePlaylist(servicePlaylist)) {
				// The activity adopts the service's instance, so activity, adapter and service
				// share one object.
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio61991.isAutoResume());
				Radio61991.isAutoResume();
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
				if(playlistAdapter != null) {
					playlistAdapter.setPlaylist(servicePlaylist);
				}
			}
			Radio61991.isAutoResume();
			// The two follow-up calls run only on a fresh start with a playlist.
			if(radio.needsInitialLoad) {
				// Called after reconciliation, so updateListAdapter sees the playlist reference
				// chosen above.
				radio.updateListAdapter(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// audioService keeps its old reference; only the flag is cleared.
		radio.serviceBound = false;
	}
}

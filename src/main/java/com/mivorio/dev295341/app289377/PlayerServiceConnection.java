/*
 * Handles binding to the player service for the Radio42004 screen. It stores the service,
 * refreshes the now-playing view and restarts time blinking when playback is paused. It then
 * reconciles the screen's playlist with the service's playlist. Disconnecting only clears
 * serviceConnected.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	final Radio42004 radio;

	PlayerServiceConnection(Radio42004 paramRadio42004) {
		radio = paramRadio42004;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceConnected = true;
		Radio42004.getButtonPrefs();

		radio.updateNowPlaying();

		// Blinking starts only when the state is Paused and isPlaybackActive() holds.
		if ((radio.audioService != null) && radio.isPlaybackActive() && (radio.audioService.getState() == PlaybackState.Paused))
			radio.startTimeBlinking();

		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.getPlaylist();
			// An empty or missing service playlist is replaced by this screen's playlist.
			// Otherwise the screen takes the service's playlist when isSamePlaylist(playlist) holds,
			// and the adapter is repointed.
			if ((playlist == null) || (playlist.size() == 0)) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio42004.isAutoResume());
			} else if (radio.playlist.isSamePlaylist(playlist)) {
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio42004.isAutoResume());
				Radio42004.isAutoResume();

				PlaylistAdapter adp = (PlaylistAdapter)radio.getListAdapter();
				if (adp != null) {
					adp.setPlaylist(playlist);
				}
			}
			Radio42004.isAutoResume();
			// On firstLoad the list and the now-playing view are refreshed again after the
			// playlist reconciliation.
			if (radio.firstLoad) {
				radio.refreshList(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		radio.serviceConnected = false;
	}
}

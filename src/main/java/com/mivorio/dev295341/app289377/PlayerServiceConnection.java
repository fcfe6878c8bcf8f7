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
		// The binder must be a ServiceBinder; any other type throws ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)binder).a();
		radio.serviceConnected = true;
		Radio42004.access$3800();

		radio.updateNowPlaying();

		if ((radio.audioService != null) && radio.isPlaybackActive() && (radio.audioService.u() == PlaybackState.Paused))
			Radio42004.access$6700(radio);

		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.t();
			// An empty or missing service playlist is replaced by this screen's playlist.
			// Otherwise the screen takes the service's playlist when a(playlist) holds, and the
			// adapter is repointed.
			if ((playlist == null) || (playlist.c() == 0)) {
				radio.audioService.a(radio.playlist);
				radio.audioService.b();
				radio.audioService.c(Radio42004.access$4600());
			} else if (radio.playlist.a(playlist)) {
				radio.playlist = playlist;
				radio.audioService.b();
				radio.audioService.c(Radio42004.access$4600());
				Radio42004.access$4600();

				PlaylistAdapter adp = (PlaylistAdapter)radio.getListAdapter();
				if (adp != null) {
					adp.a(playlist);
				}
			}
			Radio42004.access$4600();
			if (radio.firstLoad) {
				Radio42004.access$7300(radio);
				Radio42004.access$7400(radio);
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}

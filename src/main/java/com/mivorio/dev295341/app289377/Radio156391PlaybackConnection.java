/*
 * Binds Radio156391 to the audio service: it stores the service, marks it bound, refreshes now
 * playing and starts the time blink if the service is paused on this screen's playlist. When the
 * activity has a playlist, an empty service adopts it, an equal one replaces the activity's copy
 * and feeds the adapter, and a different one is left untouched. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service. When the activity has a playlist, this reconciles it with the
 * playlist the service already holds.
 */
final class Radio156391PlaybackConnection implements ServiceConnection
{
	final Radio156391 radio;

	Radio156391PlaybackConnection(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		// Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
		radio.serviceBound = true;
		Radio156391.getGridHelper();
		// updateNowPlaying runs here and again on an initial load, after the list adapter is
		// updated.
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.startTimeBlink();
		// Both the activity's playlist and the service must exist for any reconciliation.
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A missing or empty service playlist is replaced by the activity's own, which is then
			// prepared and configured.
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio156391.isAutoResume());
			}
			else if (radio.playlist.isSamePlaylist(servicePlaylist))
			{
				// The activity adopts the service's instance, so activity, adapter and service
				// share one object.
				radio.playlist = servicePlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio156391.isAutoResume());
				Radio156391.isAutoResume();
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
				// A null adapter skips only the adapter update; the playlists are still shared.
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(servicePlaylist);
			}
			Radio156391.isAutoResume();
			// The two follow-up calls run only on a fresh start with a playlist.
			if (radio.initialLoad)
			{
				radio.updateListAdapter(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName)
	{
		radio.serviceBound = false;
	}
}

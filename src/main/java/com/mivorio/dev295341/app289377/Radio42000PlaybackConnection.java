package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio42000PlaybackConnection implements ServiceConnection
{
	final Radio42000 radio;

	Radio42000PlaybackConnection(Radio42000 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// called when the connection with the service has been
		// established, giving us the service object we can use
		// to interact with the service. We have bound to a 
		// Service that has Local behavior, cast the IBinder
		// and get a reference to the AudioService instance
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;

		Radio42000.getHomeAsUpHelper();
		radio.refreshPlaybackUi();

		// The service is paused on this playlist
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.resumePlaybackUi();
		}

		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist playlist = radio.audioService.getPlaylist();

			// An empty service playlist is treated the same as none.
			if (playlist == null || playlist.size() == 0)
			{
				// The service has no playlist yet, so hand it ours
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio42000.isAutoResume());
			}
			else if (radio.playlist.isSamePlaylist(playlist))
			{
				radio.playlist = playlist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(Radio42000.isAutoResume());

				boolean mode = Radio42000.isAutoResume();
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			boolean mode = Radio42000.isAutoResume();

			// Initial selection runs only with both a playlist and the service; selecting comes
			// before applying.
			if (radio.needsInitialSelect)
			{
				radio.bindList(radio.getListView());
				radio.refreshPlaybackUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		// Called when the connection is lost unexpectedly, not on unbind.
		radio.serviceBound = false;
	}
}

/*
 * Applies the playlist manager service's results to the Radio61981 screen. LOADED and EXPANDED
 * both take the playlist the manager left in Radio61981_PlaylistManager's static slot. They set
 * repeat off and the screen's playback order, attach the playlist to the audio service and redraw
 * the list. LOADED also saves it, and EXPANDED ends the refresh spinner. NOT_LOADED starts an
 * expansion instead, whose result comes back here as EXPANDED or ERROR.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61981$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio61981 radio;

	public Radio61981$PlaylistManagerReceiver(Radio61981 r)
	{
		radio = r;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action))
		{
			// Computed before radio.playlist is replaced. It is true when the service has no
			// playlist or holds the one being replaced, so the new list should become the
			// service's playlist too.
			boolean wasPlayingPlaylist = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null) || 
					(radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = radio.getPlaybackOrder();
			// A null slot leaves the screen's old playlist in place.
			Playlist loadedPlaylist = Radio61981_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null)
			{
				radio.playlist = loadedPlaylist;

				radio.playlist.setRepeatMode(repeatMode);

				radio.playlist.setPlaybackOrder(playbackOrder);

				radio.attachPlaylistToService(radio.playlist);

				radio.updateList(radio.getListView());

				radio.savePlaylist();

				// Makes the new list the service's playlist when the service was on the old one or
				// had none.
				if (wasPlayingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);

					radio.audioService.refreshPlaylist();
				}

				radio.updateNowPlaying();
				// A service paused on this playlist gets a blinking time, as the Paused broadcast
				// would give.
				if ((radio.audioService != null) && 
						(radio.isPlayingPlaylist()) &&
						(radio.audioService.getState() == PlaybackState.Paused)) {
					if (radio.controlsHelper != null) {
						radio.controlsHelper.startBlinking();
					}
				}
			}
		}
		else if ("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			radio.expandPlaylist();
		}
		else if ("com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlayingPlaylist = (radio.audioService != null)
					&& ((radio.audioService.getPlaylist() == null) || 
					(radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = radio.getPlaybackOrder();
			Playlist loadedPlaylist = Radio61981_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null)
			{
				radio.playlist = loadedPlaylist;

				radio.playlist.setRepeatMode(repeatMode);

				radio.playlist.setPlaybackOrder(playbackOrder);

				radio.attachPlaylistToService(radio.playlist);

				radio.updateList(radio.getListView());		
				
				if (wasPlayingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);

					radio.audioService.refreshPlaylist();
				}	
			}

			// Ends the spinner even when the slot held no playlist.
			radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)
				&& "com.mivorio.dev295341.app289377.Radio61981.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			// Only ERROR reaches here. An unknown status name is ignored, and only ERROR_EXPANDING
			// ends the spinner.
			String errorStatus = intent
					.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (errorStatus != null) {
				PlaylistStatus status;
				try {
					status = PlaylistStatus.valueOf(errorStatus);
				} catch (IllegalArgumentException e) {
					return;
				}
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

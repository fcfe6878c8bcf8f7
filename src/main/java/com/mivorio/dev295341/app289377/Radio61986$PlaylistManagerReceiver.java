/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot and given repeat OFF and the saved
 * playback order. It is then handed to the service and bound to the list, and a loaded one is also
 * saved again. A missing saved playlist triggers expansion, and the expansion's success, or an
 * ERROR_EXPANDING failure, ends the refresh spinner that expandPlaylist showed. Saved
 * notifications are matched but change nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61986$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio61986 radio;
	
	public Radio61986$PlaylistManagerReceiver(Radio61986 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context,	Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// Computed against the playlist that is about to be replaced. It is true when the
			// service has no playlist or holds the same playlist, and only then does the new one
			// become the service's playlist below.
			boolean prevPlaylistWasPlaying =
					radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = radio.getPlaylistMode();
			Playlist loadedPlaylist = Radio61986_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				// A null slot leaves the activity's playlist and list untouched.
				radio.playlist = loadedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playbackOrder);
				radio.syncServicePlaylist(radio.playlist);
				radio.setupListAdapter(radio.getListView());
				radio.savePlaylist();
				if (prevPlaylistWasPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
				radio.updatePlaybackUi();
				if (radio.audioService != null && radio.isPlayingOurPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startProgressTimer();
				}
			}

		} else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing saved could be used, so the list is built anew; expandPlaylist is answered
			// through PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();

		} else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean prevPlaylistWasPlaying =
					radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaybackOrder playbackOrder = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio61986_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaybackOrder(playbackOrder);
				radio.syncServicePlaylist(radio.playlist);
				radio.setupListAdapter(radio.getListView());
				if (prevPlaylistWasPlaying) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refreshPlaylist();
				}
			}
	        // This runs even when no playlist came back, so the spinner is dropped whenever an
	        // expansion reports back.
	        radio.hideRefreshProgress();

		} else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.mivorio.dev295341.app289377.Radio61986.PlaylistManager.broadcast.ERROR".equals(action)) {
	        final String playlistStatusString =
	        		intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
	        if (playlistStatusString != null) {
	            final PlaylistStatus status =
	                    PlaylistStatus.valueOf(playlistStatusString);
	            // Only an expansion failure clears the spinner; other statuses are ignored.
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

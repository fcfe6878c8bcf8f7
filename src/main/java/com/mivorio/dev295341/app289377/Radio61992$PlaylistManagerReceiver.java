/*
 * Applies the playlist manager service's results to the radio activity. A loaded or expanded
 * playlist replaces currentPlaylist, gets repeat mode OFF and the playback order in effect before
 * the swap, and is handed to the audio service and the list; a load also saves the file and
 * refreshes the now-playing display. A failed load starts an expansion, and an expansion hides the
 * refresh spinner when it finishes or reports ERROR_EXPANDING. The activity registers this
 * receiver in onStart and removes it in onStop.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61992$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio61992 radio;
	
    public Radio61992$PlaylistManagerReceiver(Radio61992 aRadio){
    	radio = aRadio;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before currentPlaylist is replaced: true when the service has no playlist
			// or holds the old one, so the new list is pushed into it below. If the service is on
			// the old station list the result is true; if it is on some other list it is false and
			// that playback is left alone.
			boolean oldNewPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.currentPlaylist));
			// Repeat is set to OFF for each new playlist, as expandPlaylist's builder also does.
			RepeatMode oldMode = RepeatMode.OFF;
			// Read before the swap, so the new playlist keeps the current order: the old
			// playlist's, else the service's, else SEQUENTIAL.
			PlaybackOrder oldOrder = radio.getPlaylistMode();
			Playlist newPlaylist = Radio61992_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.currentPlaylist = newPlaylist;
				radio.currentPlaylist.setRepeatMode(oldMode);
				radio.currentPlaylist.setPlaybackOrder(oldOrder);
				radio.syncServicePlaylist(radio.currentPlaylist);
				radio.refreshListAdapter(radio.getListView());
				// Only the load path saves here; for expansion, the request from expandPlaylist
				// carries SAVE_AFTER_EXPANDING instead.
				radio.savePlaylistFile();
				if (oldNewPlaying) {
					radio.audioService.setPlaylist(radio.currentPlaylist);
					radio.audioService.refreshPlaylist();
				}
				radio.updateNowPlaying();
				// A paused service's time starts blinking again, as the Paused broadcast would
				// have done.
				if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTicker != null) {
						radio.progressTicker.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so an expansion is requested; its result comes back
			// to the PLAYLIST_EXPANDED and ERROR branches below.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same takeover as for a load, except that nothing is saved and the now-playing
			// display is not refreshed; the spinner is hidden even when the manager had no
			// playlist.
			boolean oldNewPlaying = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.currentPlaylist));
			RepeatMode oldMode = RepeatMode.OFF;
			PlaybackOrder oldOrder = radio.getPlaylistMode();
			Playlist newPlaylist = Radio61992_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.currentPlaylist = newPlaylist;
				radio.currentPlaylist.setRepeatMode(oldMode);
				radio.currentPlaylist.setPlaybackOrder(oldOrder);
				radio.syncServicePlaylist(radio.currentPlaylist);
				radio.refreshListAdapter(radio.getListView());
				if (oldNewPlaying) {
					radio.audioService.setPlaylist(radio.currentPlaylist);
					radio.audioService.refreshPlaylist();
				}
			}
			radio.hideRefreshProgress();
		} else if (! "com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev295341.app289377.Radio61992.PlaylistManager.broadcast.ERROR".equals(action)) {
			// PLAYLIST_SAVED is excluded, so only ERROR enters. A STATUS value that names no
			// PlaylistStatus makes valueOf throw; ERROR_EXPANDING is the only status acted on, by
			// stopping the spinner.
			String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
			if (status != null) {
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

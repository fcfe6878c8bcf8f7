/*
 * Reacts to the playlist manager's broadcasts for the radio activity. LOADED and EXPANDED both
 * take the playlist the manager holds in its static slot, force repeat off, keep the activity's
 * current playback order, merge it with what the service is playing and redraw the list. LOADED
 * also saves the playlist and refreshes the now-playing display, while EXPANDED hides the refresh
 * spinner. NOT_LOADED starts an expansion, which later answers with EXPANDED or ERROR.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42004$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio42004 radio;

  public Radio42004$PlaylistManagerReceiver(Radio42004 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // Computed before radio.playlist is replaced; afterwards the check would compare against the
      // new object. The service gets the playlist directly only if it had none or isSamePlaylist
      // held for the old one.
      boolean playlistMatches = radio.audioService != null
          && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
      // The order is read before radio.playlist is replaced, so the new list keeps the old list's
      // order, else the service's order, else SEQUENTIAL.
      PlaybackOrder playbackOrder = radio.getPlaylistMode();
      Playlist loaded = com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.getPlaylist();
      // A null result leaves the old playlist, the list and the service untouched.
      if (loaded != null) {
        radio.playlist = loaded;
        radio.playlist.setRepeatMode(RepeatMode.OFF);
        radio.playlist.setPlaybackOrder(playbackOrder);
        radio.mergeWithNowPlaying(radio.playlist);
        radio.refreshList(radio.getListView());
        // Saving right after the merge writes the merged current index and state back through the
        // manager's static slot.
        radio.savePlaylist();
        if (playlistMatches) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.refreshPlaylist();
        }
        radio.updateNowPlaying();
        // A playlist the service is paused on gets the blinking time, the same as a Paused
        // broadcast gives it.
        if (radio.audioService != null && radio.isPlaybackActive() &&
              radio.audioService.getState() == PlaybackState.Paused) {
          if (radio.progressIndicator != null) {
            radio.progressIndicator.startBlinking();
          }
        }
      }
    } else if ("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // Doesn't have one yet, start the expander
      radio.expandPlaylist();
    } else if ("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      // This is the same pre-replacement check as for LOADED; it must run before radio.playlist
      // changes.
      boolean playlistMatches = radio.audioService != null
          && (radio.audioService.getPlaylist() == null ||
              radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
      PlaybackOrder playbackOrder = radio.getPlaylistMode();
      Playlist expanded = com.mivorio.dev295341.app289377.Radio42004_PlaylistManager.getPlaylist();
      if (expanded != null) {
        radio.playlist = expanded;
        radio.playlist.setRepeatMode(RepeatMode.OFF);
        radio.playlist.setPlaybackOrder(playbackOrder);
        radio.mergeWithNowPlaying(radio.playlist);
        radio.refreshList(radio.getListView());
        if (playlistMatches) {
          radio.audioService.setPlaylist(radio.playlist);
          radio.audioService.refreshPlaylist();
        }
      }
      // The spinner is hidden even when the manager has no expanded playlist to hand over.
      radio.hideRefreshProgress();
    } else if ("com.mivorio.dev295341.app289377.Radio42004.PlaylistManager.broadcast.ERROR".equals(action)) {
      String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
      if (status != null) {
        // valueOf throws on a status that is not a PlaylistStatus name. Only ERROR_EXPANDING hides
        // the spinner, and any other status does nothing.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus) {
          case ERROR_EXPANDING:
            radio.hideRefreshProgress();
            break;
        }
      }
    }
  }
}

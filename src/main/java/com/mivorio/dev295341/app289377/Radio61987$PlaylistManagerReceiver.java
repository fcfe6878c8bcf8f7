/*
 * Applies replies from Radio61987_PlaylistManager to the Radio61987 it was built with. A loaded or
 * expanded playlist is read from the manager's static current playlist and given repeat OFF and
 * the activity's current playback order. It is then handed to the service and shown in the list. A
 * failed load starts an expansion, and an expansion reply or an expansion error hides the refresh
 * progress. The saved broadcast needs no work.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61987$PlaylistManagerReceiver extends BroadcastReceiver
{     
  public Radio61987$PlaylistManagerReceiver(Radio61987 radio61987) {
   super();
   radio = radio61987;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
   boolean playingThisList = false;
   String action = intent.getAction();
   if ("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    // Worked out before the activity's playlist is replaced, so it compares against the old
    // playlist. A service with no playlist counts as playing this list and therefore receives the
    // new one.
    playingThisList = radio.audioService != null
       && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
    RepeatMode repeatMode = RepeatMode.OFF;
    // Read before the swap, so the new playlist keeps the order the old one had.
    PlaybackOrder playbackOrder = radio.getShuffleMode();
    Playlist loadedPlaylist = Radio61987_PlaylistManager.getCurrentPlaylist();
    if (loadedPlaylist != null) {
     radio.playlist = loadedPlaylist;
     radio.playlist.setRepeatMode(repeatMode);
     radio.playlist.setPlaybackOrder(playbackOrder);
     // A loaded playlist is synced to the service, shown in the list, then saved back through the
     // manager.
     radio.syncServicePlaylist(radio.playlist);
     radio.updateList(radio.getListView());
     radio.savePlaylist();
     if (playingThisList) {
      radio.audioService.setPlaylist(radio.playlist);
      radio.audioService.refreshPlaylist();
     }
     radio.updateNowPlaying();
     // If the service holds this playlist paused, the list refresher starts as it would after a
     // Paused broadcast.
     if (radio.audioService != null
       && radio.isPlayingThisPlaylist()
       && radio.audioService.getState()
        == PlaybackState.Paused) {
      radio.startListRefresher();
     }
    }
   } else
   if ("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    radio.expandPlaylist();
   } else
   if ("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    playingThisList = radio.audioService != null
       && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackOrder playbackOrder = radio.getShuffleMode();
    Playlist expandedPlaylist = Radio61987_PlaylistManager.getCurrentPlaylist();
    if (expandedPlaylist != null) {
     radio.playlist = expandedPlaylist;
     radio.playlist.setRepeatMode(repeatMode);
     radio.playlist.setPlaybackOrder(playbackOrder);
     radio.syncServicePlaylist(radio.playlist);
     radio.updateList(radio.getListView());
     if (playingThisList) {
      radio.audioService.setPlaylist(radio.playlist);
      radio.audioService.refreshPlaylist();
     }
    }
    // Runs even when the manager holds no playlist, so the progress indicator is cleared on every
    // expansion reply.
    radio.hideRefreshProgress();
   } else
   if ("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
   } else {
    if ("com.mivorio.dev295341.app289377.Radio61987.PlaylistManager.broadcast.ERROR".equals(action)) {
     String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
     if (status != null) {
      // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
      // ERROR_EXPANDING hides the progress.
      switch (PlaylistStatus.valueOf(status)) {
       case ERROR_EXPANDING:
        radio.hideRefreshProgress();
        break;

       default:
        break;
      }
      return;
     }
    }
   }
  }

  final Radio61987 radio;
}

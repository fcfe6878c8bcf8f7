/*
 * Connects Radio61985 to its audio service. It stores the service, sets serviceBound, updates the
 * now-playing display and starts the time blink for a paused playlist. It then reconciles
 * playlists, pushing the activity's playlist into an empty service or adopting the service's
 * matching instance. Disconnect clears only serviceBound.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61985. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class Radio61985AudioServiceConnection implements ServiceConnection
{
  final Radio61985 radio;

  Radio61985AudioServiceConnection(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder)
  {
    // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
    // ClassCastException.
    radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
    radio.serviceBound = true;
    Radio61985.getHomeAsUpHelper();
    radio.updateNowPlaying();
    // Blinking needs a service, a playing playlist and state Paused; any other state leaves the
    // time display as it is.
    if ((radio.audioService != null) && radio.isPlaylistPlaying() && (radio.audioService.getState() == PlaybackState.Paused))
      radio.startTimeBlinking();
    // Without an activity playlist nothing is reconciled. A non-empty service playlist that
    // isSamePlaylist rejects matches no branch, and each side keeps its own.
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      // A missing or empty service playlist is replaced by the activity's own.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
      {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(Radio61985.isAutoResume());
      } else if (radio.playlist.isSamePlaylist(servicePlaylist))
      {
        // The activity adopts the service's instance, so activity, adapter and service share one
        // object.
        radio.playlist = servicePlaylist;
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(Radio61985.isAutoResume());
        Radio61985.isAutoResume();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(servicePlaylist);
      }
      Radio61985.isAutoResume();
      // The two follow-up calls run only on the first load and when a playlist exists.
      if (radio.firstLoad)
      {
        // updateNowPlaying runs again here, after the adapter update, on top of the call near the
        // top of this method.
        radio.updateListAdapter(radio.getListView());
        radio.updateNowPlaying();
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName)
  {
    radio.serviceBound = false;
  }
}

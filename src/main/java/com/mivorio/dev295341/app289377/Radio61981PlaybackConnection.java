/*
 * Binds the activity to the playback service and reconciles playlists once connected. It stores
 * the service, marks it bound, refreshes the now-playing view and shows the paused state if this
 * playlist is paused. An empty service receives the activity's playlist. A matching one replaces
 * the activity's own playlist, so both share one object. A different non-empty playlist is left
 * with the service. On the first load, the list and now-playing view are refreshed again.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio61981PlaybackConnection implements ServiceConnection
{
  final Radio61981 radio;

  Radio61981PlaybackConnection(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioService = ((AudioService)((ServiceBinder)service).getService());
    radio.serviceBound = true;
    Radio61981.getPrefResolver();
    radio.updateNowPlaying();

    // The null check guards a binder whose getService returned null, since the cast above accepts
    // it.
    if ((radio.audioService != null) && (radio.isPlayingPlaylist()) && (radio.audioService.getState() == PlaybackState.Paused))
      radio.showPausedState();
    if ((radio.playlist != null) && (radio.audioService != null))
    {
      Playlist p = radio.audioService.getPlaylist();
      // A null or zero-size service playlist counts as empty, so both get the activity's playlist.
      if ((p == null) || (p.size() == 0))
      {
        // The service has no playlist yet, so hand it ours
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(Radio61981.isAutoResume());
      }
      else if (radio.playlist.isSamePlaylist(p))
      {
        // Adopting the service's instance lets later changes made through either side show in
        // both, and the adapter is pointed at the same object.
        radio.playlist = p;
        radio.audioService.refreshPlaylist();
        radio.audioService.setAutoResume(Radio61981.isAutoResume());
        Radio61981.isAutoResume();
        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(p);
      }
      Radio61981.isAutoResume();
      // When firstLoad is false, the list is not rebuilt here.
      if (radio.firstLoad)
      {
        radio.updateList(radio.getListView());
        radio.updateNowPlaying();
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceBound = false;
  }
}

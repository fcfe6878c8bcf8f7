/*
 * Binds Radio61990 to the audio service. On connect it stores the service, sets serviceConnected
 * and refreshes the playback UI. It starts time blinking when the service is paused on this
 * activity's playlist. When the activity has a playlist, it then hands that playlist to a service
 * whose own is absent or empty, or adopts the service's instance when isSamePlaylist matches. On
 * disconnect it clears only serviceConnected.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61990. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class Radio61990AudioServiceConnection implements ServiceConnection
{
    final Radio61990 radio;

    Radio61990AudioServiceConnection(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        // Set before refreshPlaybackUi, so that refresh already runs with the flag true.
        radio.serviceConnected = true;
        Radio61990.getGridHelper();
        radio.refreshPlaybackUi();
        // All three conditions must hold; for example, a playing state or a different playlist
        // skips startTimeBlinking.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused)
        {
            radio.startTimeBlinking();
        }
        if (radio.playlist != null && radio.audioService != null)
        {
            // A non-empty service playlist that isSamePlaylist rejects falls through both
            // branches, leaving the service and activity playlists as they were.
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own.
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61990.isAutoResume());
            }
            else if (radio.playlist.isSamePlaylist(servicePlaylist))
            {
                // The activity adopts the service's instance, so activity, adapter and service
                // share one object.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61990.isAutoResume());
                Radio61990.isAutoResume();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61990.isAutoResume();
            // The two follow-up calls run only on a fresh launch with a playlist.
            if (radio.firstLaunch)
            {
                // Runs after reconciliation, so updateListView sees the playlist reference chosen
                // above.
                radio.updateListView(radio.getListView());
                radio.refreshPlaybackUi();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // audioService still references the old service; only the flag changes here.
        radio.serviceConnected = false;
    }
}

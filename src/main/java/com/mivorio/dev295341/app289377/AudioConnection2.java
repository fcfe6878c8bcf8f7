/*
 * Same binding flow as AudioConnection, applied to Radio61992's fields. Connecting publishes the
 * service, sets serviceConnected, refreshes now-playing and resumes the time blinking for a paused
 * playlist. It then shares one playlist object between the service and the screen where it can.
 * Disconnecting only clears serviceConnected.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61992. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class AudioConnection2 implements ServiceConnection
{
    /**
     * The activity whose audioService, serviceConnected and currentPlaylist fields this connection
     * writes.
     */
    final Radio61992 radio;

    AudioConnection2(final Radio61992 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder)
    {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceConnected = true;
        Radio61992.getGridHelper();
        radio.updateNowPlaying();
        // Blinking restarts only when this playlist is paused; the state comes from the service
        // just bound.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
        {
            radio.startTimeBlinking();
        }
        // Nothing is reconciled until the screen has a playlist of its own.
        if ((radio.currentPlaylist != null) && (radio.audioService != null))
        {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // The service adopts the screen's playlist, and refreshPlaylist writes the
                // service's state into it, so the two agree at once.
                radio.audioService.setPlaylist(radio.currentPlaylist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61992.isAutoResume());
            }
            else if (radio.currentPlaylist.isSamePlaylist(servicePlaylist))
            {
                // The activity adopts the service's instance, so activity, adapter and service
                // share one object.
                radio.currentPlaylist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61992.isAutoResume());
                Radio61992.isAutoResume();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    // The adapter gets the same instance, so the rows and the service read one
                    // object.
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61992.isAutoResume();
            // The two follow-up calls run only while the first sync is pending and a playlist
            // exists.
            if (radio.firstSyncPending)
            {
                radio.refreshListAdapter(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName)
    {
        // audioService is left set here, so serviceConnected, not a null check, tells whether the
        // service is still bound.
        radio.serviceConnected = false;
    }
}

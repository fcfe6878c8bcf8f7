/*
 * Binds the Radio61982 activity to its audio service. On connect it stores the service, marks the
 * activity bound and refreshes the playback UI. If a playlist is paused, it restarts the time
 * blink. It then either hands the activity's playlist to an empty service or adopts the service's
 * matching playlist. On disconnect only serviceBound is cleared, and audioService keeps its last
 * value.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service for Radio61982. When the activity has a playlist, this
 * reconciles it with the playlist the service already holds.
 */
final class Radio61982AudioServiceConnection implements ServiceConnection {

    /**
     * Activity whose audioService, serviceBound and playlist fields this connection writes
     * directly.
     */
    final Radio61982 radio;

    Radio61982AudioServiceConnection(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // The binder must be a ServiceBinder holding an AudioService, or this cast throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        radio.serviceBound = true;
        Radio61982.getGridHelper();
        radio.refreshPlaybackUi();
        // Blinking starts only when a playlist is playing and the service reports Paused, so a
        // playing or stopped service leaves the time display steady.
        if ((radio.audioService != null) && radio.isPlayingPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.startTimeBlinking();
        }
        // Without an activity playlist nothing is reconciled. A non-empty service playlist that
        // isSamePlaylist rejects matches neither branch, and each side keeps its own.
        if ((radio.playlist != null) && (radio.audioService != null)) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61982.isAutoResume());
            } else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // The activity adopts the service's instance, so activity, adapter and service
                // share one object.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61982.isAutoResume());
                Radio61982.isAutoResume();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61982.isAutoResume();
            // The first fill runs only while needsInitialLoad is set and a playlist exists.
            if (radio.needsInitialLoad) {
                radio.updateListAdapter(radio.getListView());
                radio.refreshPlaybackUi();
            }
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName componentName) {
        radio.serviceBound = false;
    }
}

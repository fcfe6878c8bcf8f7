/*
 * Binds Radio156387 to the audio service: it stores the service, marks it bound, refreshes now
 * playing and starts the time blink when the service is paused on this screen's playlist. With a
 * playlist on both sides it then reconciles them: an empty service adopts the activity's list, an
 * equal one replaces the activity's copy and is pushed to the adapter, and a different one is left
 * as it is. Disconnect clears only serviceBound; audioService keeps its reference.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service. When the activity has a playlist, this reconciles it with the
 * playlist the service already holds.
 */
final class Radio156387PlaybackConnection implements ServiceConnection {
    final Radio156387 radio;

    Radio156387PlaybackConnection(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        Radio156387.getHomeAsUpHelper();
        // refreshNowPlaying runs once here and again on an initial load, after updateList.
        radio.refreshNowPlaying();
        // The service is paused on this playlist, so the time blinks as the receiver makes it do
        // for Paused.
        if (radio.audioService != null && radio.isServicePlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        // Without the activity's playlist, the connection stops after the blink check.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the activity's own.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio156387.isAutoResume());
            }
            else if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                // The activity adopts the service's instance, so activity, adapter and service
                // share one object.
                radio.playlist = servicePlaylist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio156387.isAutoResume());
                Radio156387.isAutoResume();
                // A null adapter skips only the adapter update; the service and activity still
                // share the playlist.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio156387.isAutoResume();
            // The first-load selection runs only while initialLoad is set and a playlist exists.
            if (radio.initialLoad) {
                radio.updateList(radio.getListView());
                radio.refreshNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        radio.serviceBound = false;
    }
}

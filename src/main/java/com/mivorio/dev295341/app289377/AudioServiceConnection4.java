/*
 * Hooks a Radio61984 screen to the audio service once binding completes: it stores the service,
 * marks the screen connected and refreshes the now-playing display. It then reconciles playlists.
 * A missing or empty service playlist receives the screen's playlist. When both describe the same
 * playlist, the screen adopts the service's object and points its list adapter at it. A different
 * non-empty service playlist is left alone on both sides, and disconnecting only clears the
 * connected flag.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service to Radio61984 and brings the service's playlist in line with the one the
 * screen holds.
 */
final class AudioServiceConnection4 implements ServiceConnection {
    /**
     * The screen whose fields this connection reads and writes; fixed at construction.
     */
    final Radio61984 radio;

    AudioServiceConnection4(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder that wraps an AudioService, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.connected = true;
        Radio61984.getGridHelper();
        // Runs before the playlist checks, so the header reflects the service even when the screen
        // has no playlist.
        radio.updateNowPlaying();

        // Paused on this playlist: the time display blinks, as the receivers do for Paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        // With no screen playlist nothing is reconciled, and the first-load refresh below is
        // skipped too.
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // An empty service playlist counts as none, so the screen's playlist is handed over.
            if (p == null || p.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                // Both branches refresh the service playlist and copy the screen's auto-resume
                // setting only after the playlist is settled.
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61984.isAutoResume());
            }
            else if (radio.playlist.isSamePlaylist(p)) {
                // When the playlists match, the service's instance replaces the screen's, so both
                // hold one object.
                radio.playlist = p;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio61984.isAutoResume());
                Radio61984.isAutoResume();
                // The cast assumes the screen's adapter is a PlaylistAdapter; a null adapter is
                // simply skipped.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(p);
                }
            }
            Radio61984.isAutoResume();
            // The list is bound and the header refreshed only on the first load.
            if (radio.firstLoad) {
                // updateList binds the list view, and updateNowPlaying then runs a second time.
                radio.updateList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.connected = false;
    }
}

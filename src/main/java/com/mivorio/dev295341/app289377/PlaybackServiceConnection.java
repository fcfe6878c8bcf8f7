/*
 * Connects the playback service to a Radio156394 screen. On connect it stores the service, marks
 * it bound and updates progress, and it starts the time blinking if this screen's playlist is
 * paused. It then reconciles playlists: an empty service takes the screen's playlist, while a
 * matching one replaces the screen's copy and is passed to the adapter. Disconnect only clears the
 * bound flag.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Radio156394 radio;

    PlaybackServiceConnection(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        
        Radio156394.getGridHelper();
        radio.updateProgress();

        // Blinking starts only when this screen's playlist is the one loaded and the service is
        // paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }
        
        if (radio.playlist != null && radio.audioService != null) {
            Playlist nowPlaying = radio.audioService.getPlaylist();

            // A null or empty service playlist counts as nothing loaded; a different, non-empty
            // playlist is left as it is.
            if (nowPlaying == null || nowPlaying.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio156394.isAutoResume());
            } else if (radio.playlist.isSamePlaylist(nowPlaying)) {
                // Taking the service's instance leaves the screen, the adapter and the service
                // sharing one playlist object.
                radio.playlist = nowPlaying;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio156394.isAutoResume());
                Radio156394.isAutoResume();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(radio.playlist);
                }
            }

            Radio156394.isAutoResume();

            // A pending selection makes the list and the progress update again, once the playlist
            // may have been swapped.
            if (radio.needsSelection) {
                radio.updateList(radio.getListView());
                radio.updateProgress();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}

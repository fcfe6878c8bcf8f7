/*
 * Connects the playback service to a Radio41994 screen. On connect it stores the service, marks it
 * bound and updates the now-playing display, and it starts the time blinking if this screen's
 * playlist is paused. It then reconciles playlists: an empty service takes the screen's playlist,
 * while a matching one replaces the screen's copy and is passed to the adapter. Disconnect only
 * clears the bound flag.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionLegacy implements ServiceConnection {
    final Radio41994 radio;

    PlaybackServiceConnectionLegacy(Radio41994 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        
        Radio41994.getGridStyler();
        radio.updateNowPlaying();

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
                radio.audioService.setAutoResume(Radio41994.isAutoResume());
            } else if (radio.playlist.isSamePlaylist(nowPlaying)) {
                // Taking the service's instance leaves the screen, the adapter and the service
                // sharing one playlist object.
                radio.playlist = nowPlaying;
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio41994.isAutoResume());
                Radio41994.isAutoResume();

                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(radio.playlist);
                }
            }

            Radio41994.isAutoResume();

            // When an initial load is pending, the list and the now-playing display update again,
            // once the playlist may have been swapped.
            if (radio.needsInitialLoad) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}

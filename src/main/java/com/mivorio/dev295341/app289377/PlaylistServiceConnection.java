/*
 * Connects the Radio61988 screen to the audio player service and reconciles the two playlists once
 * bound. onServiceConnected stores the service and refreshes the playback UI. It restarts the time
 * blink when the service is paused on this playlist. It then either seeds an empty service
 * playlist from the screen, or adopts the service's matching playlist into the screen and its
 * adapter. A pending needsInitialLoad then refreshes the list. A disconnect only lowers
 * serviceConnected.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
            final Radio61988 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The binder must be a ServiceBinder wrapping an AudioService, or the casts throw.
                // The stored service is what ProgressRunnable polls for position.
                radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
                radio.serviceConnected = true;
                Radio61988.getGridHelper();
                radio.refreshPlaybackUi();
                // startTimeBlinking runs only when the service is paused on this screen's playlist.
                if(radio.audioService != null && radio.isPlaybackActive() && radio.audioService.getState() == PlaybackState.Paused)
                    radio.startTimeBlinking();
                if(radio.playlist != null && radio.audioService != null)
                {
                    // A non-empty service playlist that is not the same as this screen's matches
                    // neither branch, so both sides keep their own playlists.
                    Playlist playlist = radio.audioService.getPlaylist();
                    // An absent or empty service playlist is filled from this screen's playlist.
                    // Otherwise a matching service playlist replaces the screen's copy and the
                    // adapter contents.
                    if(playlist == null || playlist.size() == 0)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setAutoResume(Radio61988.isAutoResume());
                    } else
                    if(radio.playlist.isSamePlaylist(playlist))
                    {
                        radio.playlist = playlist;
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setAutoResume(Radio61988.isAutoResume());
                        Radio61988.isAutoResume();
                        // The adapter must be a PlaylistAdapter for this cast. With no adapter
                        // yet, only the screen field takes the service playlist.
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(playlist);
                    }
                    Radio61988.isAutoResume();
                    // refreshList and then refreshPlaybackUi run only after the two playlists agree.
                    if(radio.needsInitialLoad)
                    {
                        // Runs whether or not the playlists matched, as long as both the screen
                        // playlist and the service exist.
                        radio.refreshList(radio.getListView());
                        radio.refreshPlaybackUi();
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // audioService keeps its reference after a disconnect, so code that tests it for
                // null still sees the old service.
                radio.serviceConnected = false;
            }

            PlaylistServiceConnection(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}

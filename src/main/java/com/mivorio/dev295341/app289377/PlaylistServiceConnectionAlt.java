/*
 * Connects the Radio61989 screen to the audio player service and brings both playlists into
 * agreement on connect. It saves the service, updates the now-playing display, and starts the time
 * blink when the service is paused on this playlist. After that it either gives an empty service
 * this screen's playlist, or takes a matching service playlist into the screen field and the
 * adapter. If pendingSelectionRestore is set, it then refreshes the list. Disconnecting only
 * clears serviceConnected.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnectionAlt implements ServiceConnection {
            final Radio61989 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The casts require a ServiceBinder that wraps an AudioService.
                // ProgressRunnableAlt later reads this field for the playback position.
                radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
                radio.serviceConnected = true;
                Radio61989.getGridHelper();
                radio.updateNowPlaying();
                // startTimeBlink runs only when the service is paused on this screen's playlist.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    radio.startTimeBlink();
                if(radio.playlist != null && radio.audioService != null)
                {
                    // When the service already holds a different non-empty playlist, neither
                    // branch runs and each side keeps its own.
                    Playlist playlist = radio.audioService.getPlaylist();
                    // An absent or empty service playlist is filled from this screen's playlist.
                    // Otherwise a matching service playlist replaces the screen's copy and the
                    // adapter contents.
                    if(playlist == null || playlist.size() == 0)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setAutoResume(Radio61989.isAutoResume());
                    } else
                    if(radio.playlist.isSamePlaylist(playlist))
                    {
                        radio.playlist = playlist;
                        radio.audioService.refreshPlaylist();
                        radio.audioService.setAutoResume(Radio61989.isAutoResume());
                        Radio61989.isAutoResume();
                        // The cast needs a PlaylistAdapter. If no adapter is set, only the
                        // screen's playlist field is replaced.
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(playlist);
                    }
                    Radio61989.isAutoResume();
                    // refreshList and then updateNowPlaying run only after the two playlists agree.
                    if(radio.pendingSelectionRestore)
                    {
                        // Reached whenever the screen has a playlist and the service is bound,
                        // whichever reconciliation branch ran.
                        radio.refreshList(radio.getListView());
                        radio.updateNowPlaying();
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // Only the flag changes. audioService still points at the old service afterwards.
                radio.serviceConnected = false;
            }

            PlaylistServiceConnectionAlt(Radio61989 radio61989)
            {
                radio = radio61989;
            }
        }

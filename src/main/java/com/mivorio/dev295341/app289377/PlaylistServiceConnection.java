package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the playback service binding and brings the service playlist and this screen's playlist
 * into agreement.
 */
final class PlaylistServiceConnection implements ServiceConnection {
            final Radio61988 radio;

            @Override
            public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
            {
                // The binder must be a ServiceBinder; any other type throws ClassCastException
                // here.
                radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
                radio.serviceConnected = true;
                Radio61988.access$3800();
                radio.updateNowPlaying();
                // access$6700 runs only when the service is paused on this screen's playlist.
                if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                    Radio61988.access$6700(radio);
                if(radio.playlist != null && radio.audioService != null)
                {
                    Playlist playlist = radio.audioService.getPlaylist();
                    // An absent or empty service playlist is filled from this screen's playlist.
                    // Otherwise a differing service playlist replaces the screen's copy and the
                    // adapter contents.
                    if(playlist == null || playlist.size() == 0)
                    {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                        radio.audioService.setOrder(Radio61988.access$4600());
                    } else
                    if(radio.playlist.differsFrom(playlist))
                    {
                        radio.playlist = playlist;
                        radio.audioService.refresh();
                        radio.audioService.setOrder(Radio61988.access$4600());
                        Radio61988.access$4600();
                        PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                        if(adapter != null)
                            adapter.setPlaylist(playlist);
                    }
                    Radio61988.access$4600();
                    // access$7300 and then access$7400 run only after the two playlists agree.
                    if(radio.needsInitialLoad)
                    {
                        Radio61988.access$7300(radio);
                        Radio61988.access$7400(radio);
                    }
                }
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentname)
            {
                // Only the flag is cleared; audioService keeps its last reference.
                radio.serviceConnected = false;
            }

            PlaylistServiceConnection(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}

/*
 * Links the Radio61996 activity to the audio service through its binding. On connect it stores the
 * service, sets serviceBound and reconciles the playlists. If the service holds none, the
 * activity's playlist is given to it. If both are the same playlist, the activity adopts the
 * service's object and updates its list adapter to match. On disconnect only serviceBound is
 * cleared.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection
{
    final Radio61996 radio;

    AudioServiceConnection2(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio61996.getResourceHelper();
        this.radio.updateNowPlaying();
        // The time display blinks only when the service is paused on this activity's playlist. The
        // null check covers a binder whose getService gives null.
        if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlaybackState.Paused))
        {
            this.radio.startTimeBlink();
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null))
        {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service playlist is handled like a missing one, so the activity's list is
            // given to the service. If the playlists differ, neither side is changed.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                this.radio.audioService.setPlaylist( this.radio.playlist );
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(Radio61996.isAutoResume());
            }
            else if (this.radio.playlist.isSamePlaylist(servicePlaylist))
            {
                // When isSamePlaylist() holds, the service's instance wins, so activity, adapter
                // and service use the same playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume( Radio61996.isAutoResume() );
                Radio61996.isAutoResume();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61996.isAutoResume();
            // On firstLaunch the list and now-playing views are redrawn after the playlist is
            // reconciled, because the updateNowPlaying call above ran before the sync.
            if (this.radio.firstLaunch)
            {
                this.radio.updateListAdapter(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.radio.serviceBound = false;
    }
}

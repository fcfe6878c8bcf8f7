/*
 * Links the Radio61995 activity to the audio service through its binding. On connect it stores the
 * service, sets serviceBound and reconciles the playlists. If the service has none, the activity's
 * playlist is handed to it. If both are the same playlist, the activity takes the service's object
 * and points its list adapter at it. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Radio61995 radio;
    
    AudioServiceConnection( final Radio61995 radio )
    {
        this.radio = radio;
    }
    
    @Override
    public void onServiceConnected( final ComponentName componentName, final IBinder iBinder )
    {
        radio.audioService = (AudioService) ( (ServiceBinder) iBinder ).getService();
        radio.serviceBound = true;
        Radio61995.getGridHelper();
        radio.updateNowPlaying();
        // The time display blinks only when the service is paused on this activity's playlist. The
        // null check covers a binder whose getService gives null.
        if ( ( radio.audioService != null ) && radio.isPlayingPlaylist() && ( radio.audioService.getState() == PlaybackState.Paused ) )
        {
            radio.startTimeBlinking();
        }
        if ( ( radio.playlist != null ) && ( radio.audioService != null ) )
        {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // An empty service playlist counts as none, so the activity's list is pushed to the
            // service. When the two playlists differ, neither side is changed.
            if ( ( servicePlaylist == null ) || ( servicePlaylist.size() == 0 ) )
            {
                this.radio.audioService.setPlaylist( this.radio.playlist );
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume( Radio61995.isAutoResume() );
            }
            else if ( this.radio.playlist.isSamePlaylist( servicePlaylist ) )
            {
                // When isSamePlaylist() holds, the activity adopts the service's instance, so
                // activity, adapter and service share one object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume( Radio61995.isAutoResume() );
                Radio61995.isAutoResume();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                if ( playlistAdapter != null )
                {
                    playlistAdapter.setPlaylist( servicePlaylist );
                }
            }
            Radio61995.isAutoResume();
            // needsInitialSync redraws the list and now-playing views after the playlist is
            // settled, because the updateNowPlaying call above ran before the sync.
            if ( radio.needsInitialSync )
            {
                radio.updateListAdapter( radio.getListView() );
                radio.updateNowPlaying();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected( final ComponentName componentName )
    {
        radio.serviceBound = false;
    }
}

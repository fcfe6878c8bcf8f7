package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service. When the activity has a playlist, this aligns it with the
 * playlist the service already holds.
 */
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
        // Assumes the binder is a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceBound = true;
        Radio61996.access$3800();
        this.radio.updateNowPlaying();
        if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlaybackState.Paused))
        {
            Radio61996.access$6700(this.radio);
        }
        if ((this.radio.playlist != null) && (this.radio.audioService != null))
        {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own, then prepared
            // and configured.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                this.radio.audioService.setPlaylist( this.radio.playlist );
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.configure(Radio61996.access$4600());
            }
            else if (this.radio.playlist.matches(servicePlaylist))
            {
                // When matches() holds, the service's instance wins, so activity, adapter and
                // service use the same playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.preparePlaylist();
                this.radio.audioService.configure( Radio61996.access$4600() );
                Radio61996.access$4600();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61996.access$4600();
            // These two calls run only on firstLaunch and only when a playlist exists.
            if (this.radio.firstLaunch)
            {
                Radio61996.access$7300(this.radio);
                Radio61996.access$7400(this.radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        this.radio.serviceBound = false;
    }
}

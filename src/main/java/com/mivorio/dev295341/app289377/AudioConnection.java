/*
 * When bound, it publishes the AudioService on Radio61987, marks it bound and refreshes
 * now-playing, and restarts the list refresher when this playlist is paused. It then reconciles
 * the playlists: an empty service takes the activity's playlist; when both describe the same
 * playlist, the activity takes the service's instance; a different, non-empty service playlist is
 * left as it is. Disconnecting clears only serviceBound.
 */
package com.mivorio.dev295341.app289377;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service. When the activity has a playlist, this aligns it with the
 * playlist the service already holds.
 */
final class AudioConnection implements ServiceConnection
{
    /**
     * The activity whose audioService, serviceBound and playlist fields this connection writes.
     */
    final Radio61987 radio;

    AudioConnection(final Radio61987 radio)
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
        Radio61987.getButtonGrid();
        this.radio.updateNowPlaying();
        // Only a paused playback of this playlist restarts the refresher; playing or stopped
        // states do not.
        if ((this.radio.audioService != null) && this.radio.isPlayingThisPlaylist() && (this.radio.audioService.getState() == PlaybackState.Paused))
        {
            this.radio.startListRefresher();
        }
        // Reconciling needs both a playlist on the activity and a service.
        if ((this.radio.playlist != null) && (this.radio.audioService != null))
        {
            final Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the activity's own, then prepared
            // and configured.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // setPlaylist only stores the reference; refreshPlaylist then copies the service's
                // current playback state into it.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(Radio61987.isAutoResume());
            }
            else if (this.radio.playlist.isSamePlaylist(servicePlaylist))
            {
                // The service's instance wins, so activity, adapter and service use the same
                // playlist object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(Radio61987.isAutoResume());
                Radio61987.isAutoResume();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Radio61987.isAutoResume();
            // These two calls run only on firstLaunch and only when a playlist exists.
            if (this.radio.firstLaunch)
            {
                this.radio.updateList(this.radio.getListView());
                this.radio.updateNowPlaying();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        // audioService keeps its last value after a disconnect, so serviceBound is the flag to
        // test before using it.
        this.radio.serviceBound = false;
    }
}

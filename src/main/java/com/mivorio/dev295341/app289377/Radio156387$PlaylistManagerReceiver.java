/*
 * Installs playlists that the playlist manager service reports as loaded or expanded into the
 * radio activity, and stops the progress indicator when expanding ends. A failed load starts an
 * expansion, and the expanded result comes back through this same receiver. Both success paths
 * read the new playlist from the manager's static current playlist, force repeat off and keep the
 * current playback order. They hand the playlist to the audio service only when the service had no
 * playlist or was playing the activity's old one.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156387$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio156387 activity;
    
    public Radio156387$PlaylistManagerReceiver(Radio156387 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            
            // Computed before the playlist field is replaced, because afterwards the comparison
            // would be against the new playlist. A service with no playlist counts as playing this
            // one.
            boolean wasServicePlaylist = this.activity.audioService != null && 
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            RepeatMode mode = RepeatMode.OFF;
            // Read before the playlist is replaced, since currentOrder falls back to the old
            // playlist's order when no order is stored.
            PlaybackOrder order = this.activity.currentOrder();

            Playlist newPlaylist = Radio156387_PlaylistManager.getCurrentPlaylist();
            // A null result leaves the old playlist and the list untouched.
            if (newPlaylist != null) {
                
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaybackOrder(order);

                this.activity.syncServicePlaylist(this.activity.playlist);
                
                this.activity.updateList(this.activity.getListView());
                this.activity.savePlaylist();
                
                if (wasServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                
                this.activity.refreshNowPlaying();

                if (this.activity.audioService != null) {
                    if (this.activity.isServicePlaylist()) {
                        // The time text blinks again only while the service is Paused on this
                        // playlist.
                        if (this.activity.audioService.getState() == PlaybackState.Paused) {
                            this.activity.startTimeBlinking();
                        }
                    }
                }
            }
        }

        else if ("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A playlist that could not be loaded is rebuilt by expanding, which shows progress
            // and ends in PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        }
        
        else if ("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            
            boolean wasServicePlaylist = this.activity.audioService != null && 
                    (this.activity.audioService.getPlaylist() == null ||
                    this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

            RepeatMode mode = RepeatMode.OFF;
            PlaybackOrder order = this.activity.currentOrder();

            Playlist newPlaylist = Radio156387_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(mode);
                this.activity.playlist.setPlaybackOrder(order);

                this.activity.syncServicePlaylist(this.activity.playlist);
                
                // Unlike the loaded case, no save starts here and refreshNowPlaying is not called.
                // expandPlaylist already asks the manager to save after expanding.
                this.activity.updateList(this.activity.getListView());
                
                if (wasServicePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            
            // Runs even when the manager returned no playlist, so the progress indicator stops
            // after every expansion result.
            this.activity.hideProgress();
        }
        
        else if ("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        
        else if ("com.mivorio.dev295341.app289377.Radio156387.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // The STATUS extra must name a PlaylistStatus constant exactly. Only
                // ERROR_EXPANDING stops the progress indicator; other statuses change nothing.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
                    this.activity.hideProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

/*
 * Handles the playlist manager's broadcasts for Radio61995. PLAYLIST_LOADED and PLAYLIST_EXPANDED
 * both take the playlist the manager holds through Radio61995_PlaylistManager.getPlaylist() and
 * apply the activity's current playback order with repeat off. They then pass it to the audio
 * service and the list, and hand it to the service again when the service had no playlist or held
 * the old one. A failed load starts an expansion instead. The end of an expansion, or an
 * ERROR_EXPANDING status, hides the refresh progress.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61995$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio61995 activity;

    public Radio61995$PlaylistManagerReceiver(Radio61995 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            PlaybackOrder playlistMode;
            // The match is tested against the old activity.playlist before it is replaced below.
            // With no bound service the flag stays false, and a service holding no playlist counts
            // as a match.
            boolean playerMatchesPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    playerMatchesPlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                } else {
                    playerMatchesPlaylist = true;
                }
            }
            // Read before the swap, so the order comes from the old playlist, or from the service
            // or the saved PLAYLIST_MODE preference when there is no playlist.
            playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio61995_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaybackOrder(playlistMode);
                // syncServicePlaylist may already give the new playlist to the service. The
                // setPlaylist call below repeats this when the service matched the old one.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                // Only the load branch saves here. The EXPAND request from expandPlaylist already
                // carries SAVE_AFTER_EXPANDING true.
                activity.savePlaylistFile();
                // playerMatchesPlaylist can only be true when audioService was non-null above, so
                // these calls have no null check of their own.
                if (playerMatchesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                // Restarts the time blink when the service is paused on this playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressAnimator != null) {
                        activity.progressAnimator.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                action)) {
            // When no saved playlist could be loaded, the playlist is rebuilt from the resource
            // arrays through an EXPAND request.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                action)) {
            PlaybackOrder playlistMode;
            boolean playerMatchesPlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    playerMatchesPlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                } else {
                    playerMatchesPlaylist = true;
                }
            }
            playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Radio61995_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaybackOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (playerMatchesPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Reached whether or not the manager returned a playlist, so the refresh progress is
            // cleared either way.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(
                action)) {
        } else if ("com.mivorio.dev295341.app289377.Radio61995.PlaylistManager.broadcast.ERROR".equals(action)) {
            String value = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (value != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect; every other status is ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(value);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}

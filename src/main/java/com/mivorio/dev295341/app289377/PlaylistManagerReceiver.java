/*
 * Applies the playlist manager service's results to the Radio61979 activity. A loaded or expanded
 * playlist replaces the activity's playlist, gets repeat OFF and the activity's playback order, is
 * handed to the audio service, and redraws the list. A not-loaded result starts an expansion,
 * which later comes back as PLAYLIST_EXPANDED. The playlist itself travels through the static
 * Radio61979_PlaylistManager.getPlaylist() slot, not through the intent, and both the expanded
 * broadcast and an ERROR_EXPANDING error end the refresh spinner.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist, list and service this receiver updates.
     */
    final Radio61979 radio;

    public PlaylistManagerReceiver(Radio61979 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the old one; a service with no playlist counts as a match, and an unbound
            // service gives false.
            final boolean playingThisPlaylist = radio.audioService != null
            && (radio.audioService.getPlaylist() == null || radio.audioService
                    .getPlaylist().isSamePlaylist(radio.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the order comes from the old playlist, else the service,
            // else the saved preference, as getPlaylistMode decides.
            final PlaybackOrder playlistMode = radio.getPlaylistMode();
            final Playlist loadedPlaylist = Radio61979_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaybackOrder(playlistMode);
                // syncServicePlaylist can return early without touching the service; when the
                // service was playing the old playlist, the block below hands over the new one
                // regardless.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // Only this loaded path saves; the expand request built by expandPlaylist already
                // carries SAVE_AFTER_EXPANDING true.
                radio.savePlaylist();
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();
                // Restores the blinking time for a paused service, since the audio receiver only
                // starts blinking when a Paused state change arrives.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                    && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.controlsHelper != null) {
                        radio.controlsHelper.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No playlist
            radio.expandPlaylist();
        } else if ("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            final boolean playingThisPlaylist = radio.audioService != null
            && (radio.audioService.getPlaylist() == null || radio.audioService
                    .getPlaylist().isSamePlaylist(radio.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaybackOrder playlistMode = radio.getPlaylistMode();
            final Playlist expandedPlaylist = Radio61979_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaybackOrder(playlistMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (playingThisPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when getPlaylist() returned null, so this broadcast always stops the
            // spinner.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev295341.app289377.Radio61979.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String errorStatus = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (errorStatus != null) {
                // valueOf throws IllegalArgumentException when the STATUS extra names no
                // PlaylistStatus constant.
                final PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                switch (status) {
                // An expansion failure stops the spinner that expandPlaylist started; every other
                // status is ignored.
                case ERROR_EXPANDING:
                    radio.hideRefreshing();
                    break;
                default:
                    // Not handled
                    break;
                }
            }
        }
    }

}

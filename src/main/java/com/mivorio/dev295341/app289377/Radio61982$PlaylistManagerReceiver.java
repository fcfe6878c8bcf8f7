/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist replaces
 * radio.playlist, gets repeat OFF and the activity's current playback order, and is merged into
 * the audio service and shown in the list. A failed load starts an expansion, and both the
 * expansion result and an ERROR_EXPANDING status hide the refresh progress. Whether the service is
 * given the new playlist is decided before radio.playlist is replaced, because that check compares
 * the service's playlist with the one the activity showed until now.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Process broadcast messages from the playlist manager.
 */
public class Radio61982$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio61982 radio;

    public Radio61982$PlaylistManagerReceiver(Radio61982 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        if ("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Update the service only if it has no playlist or plays the current one
            final boolean updateService
                    = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            // getPlaylistMode still reads the old playlist at this point, so the order the user
            // chose carries over to the loaded one, while repeat is set to OFF on every load.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaybackOrder order = radio.getPlaylistMode();

            // The manager hands over its result through a static getter; a null result skips the
            // whole update and leaves the old playlist in place.
            Playlist loadedPlaylist = Radio61982_PlaylistManager.getPlaylist();

            if (loadedPlaylist != null)
            {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaybackOrder(order);

                // mergePlaylist copies the service's current track and playback state into the new
                // playlist when the service plays the same list, and otherwise may return without
                // touching the service; the updateService step below still installs it when the
                // service had no playlist or played the old one.
                radio.mergePlaylist(radio.playlist);

                radio.updateListAdapter(radio.getListView());

                // Only the loaded branch saves here; the expansion request already asks the
                // manager to save after expanding.
                radio.savePlaylist();

                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                // Redraws title, time and buttons now that isPlayingPlaylist compares the service
                // against the new playlist.
                radio.refreshPlaybackUi();

                // Blink the time display again if paused
                if (radio.audioService != null
                        && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    // refreshPlaybackUi never starts blinking, so a paused service needs the time
                    // display to start blinking again here.
                    radio.startTimeBlinking();
                }
            }

        } else if ("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No saved playlist could be used, so a fresh one is built from the resource arrays
            // and expanded; the result comes back as PLAYLIST_EXPANDED.
            radio.expandPlaylist();

        } else if ("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Update the service only if it has no playlist or plays the current one
            final boolean updateService
                    = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaybackOrder order = radio.getPlaylistMode();

            Playlist expandedPlaylist = Radio61982_PlaylistManager.getPlaylist();

            if (expandedPlaylist != null) {

                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaybackOrder(order);

                radio.mergePlaylist(radio.playlist);

                radio.updateListAdapter(radio.getListView());

                if (updateService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // Runs even when no expanded playlist came back, so the refresh spinner stops in both
            // cases.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            // Nothing to do once the playlist is saved

        } else if ("com.mivorio.dev295341.app289377.Radio61982.PlaylistManager.broadcast.ERROR".equals(action)) {

            final String statusName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (statusName != null) {

                // valueOf needs STATUS to name a PlaylistStatus constant, or it throws; only
                // ERROR_EXPANDING changes the screen, and other statuses are ignored.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Installs playlists that the playlist manager service loads or expands into the activity and,
 * when fitting, into the audio service. LOADED and EXPANDED both take the manager's current
 * playlist, force repeat to OFF, copy the activity's playback order, sync it with the service and
 * rebuild the list; LOADED also saves it and refreshes progress, while EXPANDED hides the refresh
 * spinner. NOT_LOADED starts an expansion, so a failed load leads to an EXPANDED or ERROR
 * broadcast later, and an ERROR with status ERROR_EXPANDING also hides the spinner.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156394$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio156394 activity;

    public Radio156394$PlaylistManagerReceiver(Radio156394 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // isCurrent is computed before activity.playlist is replaced, so it compares the
            // service's list with the previous playlist; a service without a playlist counts as
            // current, and isCurrent stays false while no service is set, which keeps the later
            // audioService calls off a null reference.
            boolean isCurrent = false;
            if (activity.audioService != null) {
                isCurrent = activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder order = activity.getPlaylistMode();
            // The playlist comes from the manager's static accessor, not from the intent; a null
            // result leaves the activity's playlist and list untouched.
            Playlist playlist = Radio156394_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(order);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                activity.savePlaylist();

                if (isCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateProgress();

                // updateList does not start the paused-time blinking, so it is started here when
                // the service is paused on this playlist.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused &&
                        activity.controlsHelper != null) {
                    activity.controlsHelper.startBlinking();
                }
            }
        } else if ("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isCurrent = false;
            if (activity.audioService != null) {
                isCurrent = activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder order = activity.getPlaylistMode();
            Playlist playlist = Radio156394_PlaylistManager.getCurrentPlaylist();

            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(order);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateList(activity.getListView());

                if (isCurrent) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs outside the null check, so the spinner also goes away when the expansion
            // produced no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist is saved
        } else if ("com.mivorio.dev295341.app289377.Radio156394.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on an unknown status name; statuses other than ERROR_EXPANDING
                // are ignored.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }

}

/*
 * Reacts to the playlist manager's broadcasts for the radio activity. A finished load or expansion
 * replaces the activity's playlist with the manager's current one, forces repeat off and the
 * stored playback order, and passes it to the audio service. A load that found nothing makes the
 * activity expand the playlist from its resources, and an expansion error stops the refresh
 * spinner. Saved broadcasts are matched but change nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listen for changes to the playlist manager's elements. */
public class Radio61990$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio61990 activity;

    public Radio61990$PlaylistManagerReceiver(Radio61990 activity61990)
    {
        activity = activity61990;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // True if the service is playing our playlist or none at all.
            boolean wasOurs = true;
            // By precedence this reads: no service, OR (the service has a playlist AND it
            // differs). So wasOurs stays true when the service exists with no playlist or with
            // this one, and is false with no service, which keeps the audioService calls below
            // from running on null.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                wasOurs = false;
            }

            // Repeat is forced off on every loaded playlist regardless of the REPEAT_MODE
            // preference, while the order comes from getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder playerMode = activity.getPlaylistMode();
            // When the manager has no current playlist the activity keeps its old one and, for a
            // load, nothing else happens.
            Playlist currentPlaylist = Radio61990_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null)
            {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playerMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the load path calls savePlaylist; expandPlaylist already sends its request
                // with SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                if (wasOurs)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.refreshPlaybackUi();

                // After refreshPlaybackUi sets the buttons, a service paused on this playlist
                // restarts the blinking time.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.autoRefresh != null)
                    {
                        activity.autoRefresh.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // Try to expand the playlist from the resource.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            // True if the service is playing our playlist or none at all.
            boolean wasOurs = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null
                    && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            {
                wasOurs = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder playerMode = activity.getPlaylistMode();
            Playlist currentPlaylist = Radio61990_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null)
            {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playerMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.updateListView(activity.getListView());

                if (wasOurs)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when no playlist arrived, so the spinner started by expandPlaylist is
            // cleared on this broadcast.
            activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev295341.app289377.Radio61990.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (statusString != null)
            {
                // valueOf throws if the STATUS extra is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        // Stop the progress indicator if expanding failed.
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

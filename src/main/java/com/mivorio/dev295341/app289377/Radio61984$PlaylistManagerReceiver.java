/*
 * Applies playlist-manager broadcasts to the activity. A loaded or expanded playlist is taken from
 * Radio61984_PlaylistManager's current playlist, given repeat OFF and the current playback order,
 * synced with the audio service and shown; a loaded one is also saved and the header refreshed. A
 * load that finds nothing answers with PLAYLIST_NOT_LOADED, which starts an expansion whose result
 * comes back here as PLAYLIST_EXPANDED. Expansion results and ERROR_EXPANDING errors hide the
 * refresh spinner that expandPlaylist showed.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61984$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio61984 activity;

    public Radio61984$PlaylistManagerReceiver(Radio61984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's list
            // with the old one: true when a service is connected and holds either no list or the
            // same playlist, in which case the new list is handed over below.
            boolean deferPlay = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the old playlist's order carries over to the new one, while
            // repeat always restarts at OFF.
            PlaybackOrder playbackMode = activity.getPlaybackOrder();
            Playlist list = Radio61984_PlaylistManager.getCurrentPlaylist();
            // When the manager has no current playlist, the activity's list and the service stay
            // untouched.
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playbackMode);
                // syncPlaylist points the new list at the track the service is on and hands it to
                // the service, unless the service is playing a different playlist.
                Radio61984.syncPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                // Only this branch saves; an expansion already asks the manager to save through
                // the SAVE_AFTER_EXPANDING extra that expandPlaylist sets.
                activity.savePlaylist();
                if (deferPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    PlaybackState state = activity.audioService.getState();
                    // While paused, the time blinks.
                    if (state == PlaybackState.Paused) {
                        activity.startTimeBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was loaded, so the playlist is built afresh from resources; the
            // spinner started there stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING error.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean deferPlay = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                            || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaybackOrder playbackMode = activity.getPlaybackOrder();
            Playlist list = Radio61984_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackOrder(playbackMode);
                Radio61984.syncPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                if (deferPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }
            // Hidden even when no list arrived, so the spinner cannot stay on after an expansion
            // ends.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do after saving.
        }
        else if ("com.mivorio.dev295341.app289377.Radio61984.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stateName = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (stateName != null) {
                // valueOf throws if the STATUS name is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has a handler.
                PlaylistStatus status = PlaylistStatus.valueOf(stateName);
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

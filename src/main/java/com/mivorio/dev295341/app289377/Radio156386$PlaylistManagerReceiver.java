/*
 * Reacts to the playlist manager's broadcasts for a Radio156386 screen. A load or expansion result
 * is read from the manager's static current playlist, given repeat off and the saved playback
 * order, merged into the audio service with syncServicePlaylist and shown in the list. A failed
 * load starts an expansion, whose result comes back here as PLAYLIST_EXPANDED; an expansion error
 * only stops the refresh spinner.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156386$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio156386 radio;

    public Radio156386$PlaylistManagerReceiver(Radio156386 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action  = intent.getAction();

        if ("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before radio.playlist is replaced: true when the service is bound and
            // either has no playlist or holds one that isSamePlaylist matches with the activity's
            // old list; false whenever the service is unbound.
            boolean samePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode mode = RepeatMode.OFF;
            PlaybackOrder order = radio.getPlaybackOrder();
            Playlist playlist = Radio156386_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list, the service and the saved file
            // as they were.
            if (playlist != null) {
                radio.playlist = playlist;

                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaybackOrder(order);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // The loaded list, now with repeat off and the saved order, is written back
                // through the manager's SAVE action.
                radio.savePlaylistFile();
                if (samePlaylist) {
                    // samePlaylist is only true with a bound service, so audioService is not null
                    // here.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updateNowPlaying();

                // If the service is paused on this list, the time starts blinking again for the
                // new list.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    if (radio.controlsHelper != null) {
                        radio.controlsHelper.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved playlist: expandPlaylist builds one and starts the EXPAND action,
            // showing the refresh spinner until PLAYLIST_EXPANDED or ERROR arrives.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean samePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null ||
                    radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode mode = RepeatMode.OFF;
            PlaybackOrder order = radio.getPlaybackOrder();
            Playlist playlist = Radio156386_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(mode);
                radio.playlist.setPlaybackOrder(order);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (samePlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // The spinner goes away even when no playlist came back.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev295341.app289377.Radio156386.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev295341.app289377.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                PlaylistStatus status;
                try {
                    status = PlaylistStatus.valueOf(statusText);
                } catch (IllegalArgumentException e) {
                    return;
                }
                // Unknown status names are ignored; of the known ones only ERROR_EXPANDING changes
                // the screen.
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}

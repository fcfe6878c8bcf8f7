/*
 * Completion callback registered on MediaPlayerWrapper's player: it marks the wrapper
 * PLAYBACK_COMPLETED first, so the wrapper's external completion listener, if set, already sees
 * the new state.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final MediaPlayerWrapper owner;

    CompletionForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(mediaPlayer);
        }
    }
}

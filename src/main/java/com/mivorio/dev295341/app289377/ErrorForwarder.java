/*
 * Error callback that puts MediaPlayerWrapper into ERROR and then lets the wrapper's external
 * error listener decide whether the error is handled.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final MediaPlayerWrapper owner;

    ErrorForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.owner.setState(PlayerState.ERROR);

        if (this.owner.errorListener != null) {
            return this.owner.errorListener.onError(mediaPlayer, what, extra);
        }

        // With no external listener the error is reported as unhandled, and the platform then
        // calls the completion callback as well.
        return false;
    }
}

/*
 * Prepared callback that sets MediaPlayerWrapper to PREPARED, ending the PREPARING state that
 * prepareAsync entered, before calling the wrapper's external prepared listener if one is set.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final MediaPlayerWrapper owner;

    PreparedForwarder(MediaPlayerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState.PREPARED);
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(mediaPlayer);
        }
    }
}

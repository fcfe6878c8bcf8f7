/*
 * Runnable that releases the MediaPlayer it was given; MediaPlayerWrapper runs it on a new thread
 * when it drops a player that is still preparing.
 */
package com.mivorio.dev295341.app289377;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
    private MediaPlayer mediaPlayer;

    PlayerReleaser(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void run()
    {
        if (this.mediaPlayer != null)
        {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }
}

/*
 * Holder for one MediaPlayerWrapper, fixed at construction.
 */
package com.mivorio.dev295341.app289377;

public final class PlayerHandle {
    final MediaPlayerWrapper player;

    public PlayerHandle(MediaPlayerWrapper player) {
        this.player = player;
    }
}

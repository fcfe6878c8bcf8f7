package com.mivorio.dev295341.app289377;

/**
 * marker for playback controls; Playable extends it and nothing implements either yet
 */
public interface PlaybackControl {
}

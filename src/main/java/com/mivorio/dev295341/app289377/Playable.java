/*
 * Marker type: a PlaybackControl with no members of its own.
 */
package com.mivorio.dev295341.app289377;

public interface Playable extends PlaybackControl {
}

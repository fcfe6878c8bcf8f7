/*
 * Lifecycle states MediaPlayerWrapper records, set by its methods and callback forwarders.
 */
package com.mivorio.dev295341.app289377;

public enum PlayerState {
    IDLE, // initial state
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED;
}

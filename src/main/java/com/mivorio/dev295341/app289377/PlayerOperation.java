/*
 * Gives each wrapped MediaPlayer call the list of player states in which it may run. The list is
 * fixed at construction and queried through isAllowedIn. NONE lists no states, so isAllowedIn is
 * false for it in every state, and isTrackable keeps it from being recorded.
 */
package com.mivorio.dev295341.app289377;

import java.util.Arrays;
import java.util.List;

/**
 * MediaPlayer calls MediaPlayerWrapper makes, each with the player states the MediaPlayer state
 * table allows it in
 */
public enum PlayerOperation {
    NONE,
    SET_VOLUME(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    SEEK_TO(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * SET_DATA_SOURCE is allowed only in IDLE, so a player that has already been used has to pass
     * through RESET first.
     */
    SET_DATA_SOURCE(PlayerState.IDLE),
    SET_LOOPING(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    IS_PLAYING(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    PAUSE(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * RESET and RELEASE are the only operations that list ERROR, so a player in the error state
     * can only be reset or released.
     */
    RESET(PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED,
            PlayerState.PAUSED),
    RELEASE(PlayerState.IDLE, PlayerState.ERROR, PlayerState.INITIALIZED, PlayerState.PREPARING,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED,
            PlayerState.PAUSED),
    GET_CURRENT_POSITION(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED),
    /**
     * PREPARE_ASYNC is allowed only in INITIALIZED and STOPPED, so a prepared or playing player
     * has to be stopped before it can be prepared again.
     */
    PREPARE_ASYNC(PlayerState.INITIALIZED, PlayerState.STOPPED),
    START(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED),
    STOP(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.STOPPED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED);

    private final List<PlayerState> allowedStates;

    PlayerOperation(PlayerState... allowedStates) {
        // The varargs array becomes a fixed-size list, and contains compares constants. Example:
        // SEEK_TO.isAllowedIn(IDLE) is false, and SEEK_TO.isAllowedIn(PAUSED) is true.
        this.allowedStates = Arrays.asList(allowedStates);
    }

    /**
     * every real call is remembered as the wrapper's last operation; NONE is not
     */
    final boolean isTrackable() {
        return this != NONE;
    }

    final boolean isAllowedIn(PlayerState state) {
        return this.allowedStates.contains(state);
    }
}

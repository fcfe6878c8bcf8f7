/*
 * Passed to Playlist.moveToNext by AudioService: the next action uses MANUAL and onCompletion uses
 * AUTOMATIC.
 */
package com.mivorio.dev295341.app289377;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks for it, AUTOMATIC when a
 * track has ended.
 */
public enum AdvanceMode {
    MANUAL,
    AUTOMATIC
}

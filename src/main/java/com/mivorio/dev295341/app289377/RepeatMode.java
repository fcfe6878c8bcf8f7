/*
 * Three repeat settings for a playlist, declared in the order OFF, ONE_TRACK, ALL_TRACKS, so their
 * ordinals are 0, 1 and 2.
 */
package com.mivorio.dev295341.app289377;

/**
 * Repeat setting of a playlist; the repeat button cycles OFF, ONE_TRACK, ALL_TRACKS. Saved by
 * name() as "REPEAT_MODE".
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}

/*
 * The value is written by name into the playlist JSON and read back with valueOf, so renaming the
 * constant breaks files already saved.
 */
package com.mivorio.dev295341.app289377;

/**
 * How a playlist was made; AUTOMATIC means built from the station's string-array resources.
 */
public enum PlaylistSource {
    AUTOMATIC
}

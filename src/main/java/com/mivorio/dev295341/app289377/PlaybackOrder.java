/*
 * SEQUENTIAL steps through the indices, while SHUFFLE makes Playlist.moveToNext pick a different
 * track at random.
 */
package com.mivorio.dev295341.app289377;

/**
 * Order in which a playlist moves from track to track; saved by name() as "PLAYLIST_MODE".
 */
public enum PlaybackOrder {
    SEQUENTIAL,
    SHUFFLE
}

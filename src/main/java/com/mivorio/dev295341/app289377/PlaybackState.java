/*
 * Playlist copies one of these into its playbackState and writes it to a Parcel by name, with null
 * allowed.
 */
package com.mivorio.dev295341.app289377;

/**
 * state of AudioService as broadcast in STATE_CHANGED; constants travel by name(), so the spelling
 * is the one the receivers parse with valueOf
 */
public enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused;
}

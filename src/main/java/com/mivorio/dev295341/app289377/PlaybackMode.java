/*
 * Two ways to play a source: streaming it, or downloading it first.
 */
package com.mivorio.dev295341.app289377;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY;

    PlaybackMode() {}
}

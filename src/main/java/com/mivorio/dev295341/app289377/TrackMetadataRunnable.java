/*
 * Carries a track and its StreamMetadata to Radio61983. setTrackMetadata fills the info fields,
 * the views refresh and dialog 2 opens; all inputs are fixed at construction.
 */
package com.mivorio.dev295341.app289377;

/**
 * Runs once stream metadata for a Radio61983 track has arrived: it swaps dialog 3 for dialog 2 and
 * logs one of two analytics labels.
 */
final class TrackMetadataRunnable implements Runnable {
    /**
     * Final references captured at construction; run() only reads them.
     */
    final Radio61983 radio;
    final AudioItem track;
    final StreamMetadata metadata;

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown, matching the other track info paths.
        radio.removeDialog(3);
        radio.setTrackMetadata(track, metadata);
        radio.refreshTrackInfoViews();
        // Set before showDialog(2), so the flag is already true when the dialog appears.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // isNewMetadata on the track URI only chooses the analytics label; the dialog opens either
        // way.
        if(radio.isNewMetadata(track.getUri()))
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
    }

    TrackMetadataRunnable(Radio61983 radio61983, AudioItem audioitem, StreamMetadata streammetadata)
    {
        radio = radio61983;
        track = audioitem;
        metadata = streammetadata;
    }
}

/*
 * Carries a track and its fetched StreamMetadata to Radio61988's main thread. There,
 * applyTrackInfo fills the info fields, the views refresh, and dialog 2 replaces progress dialog
 * 3.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the stream metadata a track info lookup of Radio61988 brought back, on the main thread.
 */
final class TrackInfoPostRunnable implements Runnable {
    /**
     * The screen and the lookup's result are captured at construction, so the runnable can be
     * posted now and run later.
     */
    final Radio61988 radio;
    final AudioItem track;
    final StreamMetadata metadata;

    @Override
    public final void run()
    {
        // Dialog 3 goes before dialog 2 is shown, matching the other track info paths.
        radio.removeDialog(3);
        radio.applyTrackInfo(track, metadata);
        radio.refreshTrackInfoViews();
        // Raised before showDialog(2), so it is already true when the dialog appears.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // differsFromLastHtml on the track URL only chooses the analytics label; the dialog opens
        // either way.
        if(radio.differsFromLastHtml(track.getUri()))
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
    }

    TrackInfoPostRunnable(Radio61988 radio61988, AudioItem audioitem, StreamMetadata streammetadata)
    {
        radio = radio61988;
        track = audioitem;
        metadata = streammetadata;
    }
}

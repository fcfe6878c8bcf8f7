/*
 * Carries an AudioItem and its StreamMetadata to Radio156386, where applyTrackInfo fills the track
 * info fields, refreshTrackInfoViews updates the views and dialog 2 opens; an analytics label
 * follows.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows loaded stream metadata: dialog 3 gives way to the track info dialog 2.
 */
final class Radio156386TrackInfoRunnable implements Runnable {
    final Radio156386 radio;
    final AudioItem item;
    final StreamMetadata result;

    Radio156386TrackInfoRunnable(Radio156386 radioArg, AudioItem itemArg, StreamMetadata resultArg) {
        // run calls item.getUri(), so item must be non-null; result is passed on unchecked.
        radio = radioArg; item = itemArg; result = resultArg;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        radio.removeDialog(3);

        // applyTrackInfo does the field mapping; this runnable only sets the order of steps.
        radio.applyTrackInfo(item, result);
        radio.refreshTrackInfoViews();

        // Set before showDialog(2); the dismiss and cancel listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        // The analytics label only records whether isNewUrl accepted the item's url.
        if (radio.isNewUrl(item.getUri())) {
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

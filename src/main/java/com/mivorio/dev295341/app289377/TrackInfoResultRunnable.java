/*
 * Posted with an item and its StreamMetadata for Radio61982. It removes the progress dialog,
 * writes the fields through setTrackInfo, refreshes the views, flags the info dialog as showing
 * and opens it.
 */
package com.mivorio.dev295341.app289377;

/**
 * Applies the stream metadata of an item on Radio61982, then swaps dialog 3 for the info
 * dialog 2.
 */
final class TrackInfoResultRunnable implements Runnable {

    /**
     * All three fields are fixed at construction and only read in run().
     */
    final Radio61982 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    TrackInfoResultRunnable(final Radio61982 radio, final AudioItem item, final StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Analytics records whether the item's page was different from the last bad one.
        if (radio.isDifferentFromLastBad(item.getUri())) {
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

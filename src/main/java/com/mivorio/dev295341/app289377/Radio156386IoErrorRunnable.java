/*
 * Runs on Radio156386 when the asset read fails: it drops progress dialog 3, clears loading and
 * track info state, fills the fields from the item alone and opens dialog 2, logging an error
 * analytics event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Used when the item's asset could not be read. Dialog 2 shows only title and description; every
 * other track-info field is empty.
 */
final class Radio156386IoErrorRunnable implements Runnable {
    final Radio156386 radio;
    final AudioItem item;

    Radio156386IoErrorRunnable(Radio156386 radioArg, AudioItem itemArg) {
        radio = radioArg;
        item = itemArg;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.stopInfoLoading();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.refreshTrackInfoViews();
        // Set before showDialog(2), the same as on the metadata path.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

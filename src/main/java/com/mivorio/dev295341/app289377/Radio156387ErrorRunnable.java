/*
 * Error path for Radio156387 track info: drops progress dialog 3, resets and stops loading, fills
 * the fields from the item only, refreshes the views, opens dialog 2 and logs an error event
 * through Analytics.trackEvent.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the info dialog with only the item's title and description, all other fields blank, when
 * the asset could not be opened.
 */
final class Radio156387ErrorRunnable implements Runnable {
    final Radio156387 radio;
    final AudioItem item;

    Radio156387ErrorRunnable(Radio156387 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);

        // Reset and stop run before the fields are filled, so they cannot wipe the item values set
        // below.
        radio.resetTrackInfo();
        radio.stopInfoLoading();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.refreshTrackInfoViews();

        // Set before showDialog(2); the dialog's OK and cancel listeners clear it.
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

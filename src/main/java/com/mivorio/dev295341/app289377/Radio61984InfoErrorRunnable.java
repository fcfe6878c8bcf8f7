/*
 * Replaces Radio61984's dialog 3 with dialog 2 after an asset read failure, clearing state first
 * and then filling title and description from the item.
 */
package com.mivorio.dev295341.app289377;

/**
 * Used when the asset of a Radio61984 item could not be read. Dialog 2 shows only title and
 * description; every other track info field is empty.
 */
final class Radio61984InfoErrorRunnable implements Runnable {
    final Radio61984 radio;
    final AudioItem item;

    Radio61984InfoErrorRunnable(Radio61984 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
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
        // Set before showDialog(2) so the OK and cancel listeners have a true flag to clear.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

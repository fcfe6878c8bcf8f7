/*
 * Shows the track info dialog for an item using only the item's own title and description. It
 * first removes dialog 3 and stops any info loading, then clears the artist, album, year and
 * shoutcast fields before showing dialog 2 and logging an analytics event labelled as an asset
 * error.
 */
package com.mivorio.dev295341.app289377;

final class AssetErrorRunnable implements Runnable {
    final Radio156394 radio;
    final AudioItem item;

    AssetErrorRunnable(Radio156394 radioArg, AudioItem itemArg) {
        radio = radioArg; item = itemArg;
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

        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

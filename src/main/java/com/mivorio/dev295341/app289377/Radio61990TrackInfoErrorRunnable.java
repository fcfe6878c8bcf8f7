/*
 * Fallback when reading metadata fails for Radio61990. It closes dialog 3, resets track info and
 * stops info loading. It fills the title, blanks artist, album, year and shoutcast, and puts the
 * item's URI in the description. It then opens dialog 2 and logs an error event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows Radio61990's track info dialog with only the item's title and URL when the metadata
 * could not be read.
 */
final class Radio61990TrackInfoErrorRunnable implements Runnable
{
    final Radio61990 radio;
    final AudioItem item;

    Radio61990TrackInfoErrorRunnable(Radio61990 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        // Loading stops before the fields are filled and before the dialog opens.
        radio.stopInfoLoading();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.refreshTrackInfoViews();
        // The flag is set before dialog 2 is shown, and the listeners clear it on close.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

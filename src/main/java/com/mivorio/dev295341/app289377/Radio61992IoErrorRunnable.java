/*
 * Fallback for Radio61992 when reading metadata failed. It clears dialog 3 and the loading state,
 * takes title and description from the item, blanks the other fields, refreshes the views and
 * opens dialog 2.
 */
package com.mivorio.dev295341.app289377;

/**
 * Used when Radio61992's asset could not be read. Dialog 2 shows only title and description;
 * every other track-info field is empty.
 */
final class Radio61992IoErrorRunnable implements Runnable
{
    final Radio61992 radio;
    final AudioItem item;

    Radio61992IoErrorRunnable(final Radio61992 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run()
    {
        this.radio.removeDialog(3);
        this.radio.resetTrackInfo();
        this.radio.stopInfoLoading();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoViews();
        // Set before showDialog(2), so the flag is already true while the dialog is up; its OK and
        // cancel listeners reset it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

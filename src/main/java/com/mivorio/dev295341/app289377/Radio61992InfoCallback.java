/*
 * Handles a finished metadata read for one Radio61992 item. Dialog 3 is removed, the track-info
 * fields are cleared and refilled from the item and the metadata, the views are refreshed, and
 * dialog 2 opens after the loading state ends.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills Radio61992's track-info fields from media metadata and shows dialog 2 in place of the
 * dialog 3 progress.
 */
final class Radio61992InfoCallback implements InfoLoadListener
{
    final Radio61992 radio;

    /**
     * The item whose title and description fill the dialog. It is fixed at construction, so a
     * later selection does not change what this callback shows.
     */
    final AudioItem item;

    Radio61992InfoCallback(final Radio61992 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata trackMetadata)
    {
        this.radio.removeDialog(3);
        this.radio.resetTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();
        // With null metadata, artist, album and year become empty strings instead of null.
        if (trackMetadata != null)
        {
            this.radio.trackInfoArtist = trackMetadata.getArtist();
            this.radio.trackInfoAlbum = trackMetadata.getAlbum();
            this.radio.trackInfoYear = trackMetadata.getYear();
        }
        else
        {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.refreshTrackInfoViews();
        // Set before showDialog(2). The dialog's cancel and click listeners reset it.
        this.radio.showingTrackInfo = true;
        this.radio.stopInfoLoading();
        this.radio.showDialog(2);
        // Logged last, after showDialog, with the MediaMetadata label that marks this success
        // path.
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

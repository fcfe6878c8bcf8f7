/*
 * InfoLoadListener for one Radio61984 item that turns loaded metadata into the track info dialog.
 * It removes dialog 3, resets the fields and refills them from the item and the metadata. It
 * refreshes the views, sets showingTrackInfo, stops loading, shows dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills the Radio61984 track info fields from media metadata and shows dialog 2 in place of the
 * dialog 3 progress.
 */
final class Radio61984InfoCallback implements InfoLoadListener {
    final Radio61984 radio;
    final AudioItem item;

    Radio61984InfoCallback(Radio61984 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings instead of null.
        if (trackMetadata != null) {
            // Getter results are stored as they are; only a null metadata object is turned into
            // empty strings.
            radio.trackInfoArtist = trackMetadata.getArtist();
            radio.trackInfoAlbum = trackMetadata.getAlbum();
            radio.trackInfoYear = trackMetadata.getYear();
        }
        else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.refreshTrackInfoViews();
        // The flag is true before dialog 2 opens, and the dialog's OK and cancel listeners set it
        // back to false.
        radio.showingTrackInfo = true;
        radio.stopInfoLoading();
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

/*
 * Receives metadata for one AudioItem on Radio156386 and turns it into the track info dialog:
 * progress dialog 3 is removed, fields are reset and refilled from the item and the metadata, the
 * views are refreshed, loading is stopped and dialog 2 opens, with an analytics event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills the track-info fields from media metadata and shows dialog 2 in place of the dialog 3
 * progress.
 */
final class Radio156386TrackInfoCallback implements InfoLoadListener {
    final Radio156386 radio;
    final AudioItem item;

    Radio156386TrackInfoCallback(Radio156386 radioArg, AudioItem itemArg) {
        radio = radioArg;
        item = itemArg;
    }

    @Override
    public void onMetadataLoaded(TrackMetadata trackMetadata) {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        // Title and description always come from the item, never from the metadata.
        radio.trackInfoTitle = item.getTitle();
        // With null metadata, artist, album and year become empty strings instead of null.
        if (trackMetadata != null) {
            radio.trackInfoArtist = trackMetadata.getArtist();
            radio.trackInfoAlbum = trackMetadata.getAlbum();
            radio.trackInfoYear = trackMetadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // The shoutcast field is always cleared on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.refreshTrackInfoViews();
        // Set before showDialog(2). The dialog's cancel and click listeners reset it.
        radio.showingTrackInfo = true;
        // Loading stops only after the fields are filled, unlike the error path, which stops it
        // first.
        radio.stopInfoLoading();
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

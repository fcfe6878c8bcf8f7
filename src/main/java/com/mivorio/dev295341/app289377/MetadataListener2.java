/*
 * When media metadata loads for its item, it fills the Radio156394 track info from the item's
 * title and description and from the metadata's artist, album and year. It then refreshes the
 * views, stops the loading state, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev295341.app289377;

final class MetadataListener2 implements InfoLoadListener {
    final Radio156394 radio;
    final AudioItem item;
    
    MetadataListener2(Radio156394 radioArg, AudioItem itemArg) {
        radio = radioArg; item = itemArg;
    }
    
    @Override
    public final void onMetadataLoaded(TrackMetadata metaData) {
        radio.removeDialog(3);

        radio.resetTrackInfo();
        
        radio.trackInfoTitle = item.getTitle();

        // A null metadata result still shows the dialog, with artist, album and year left empty.
        if (metaData != null) {
            radio.trackInfoArtist = metaData.getArtist();
            radio.trackInfoAlbum = metaData.getAlbum();
            radio.trackInfoYear = metaData.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.refreshTrackInfoViews();

        radio.showingTrackInfo = true;
        radio.stopInfoLoading();
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}

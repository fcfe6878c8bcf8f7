/*
 * Receives loaded media metadata for one track and shows it. It removes dialog 3 and clears the
 * screen's track info fields, then fills title and description from the track. Artist, album and
 * year come from the result, or are empty strings when it is null. Views are refreshed before
 * showingTrackInfo is set, loading is stopped, and dialog 2 is shown and logged.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoCallback2 implements InfoLoadListener {
    final Radio61988 radio;
    final AudioItem track;

    @Override
    public final void onMetadataLoaded(TrackMetadata inforesult)
    {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.trackInfoTitle = track.getTitle();
        // A null result still opens the dialog, with the metadata-only fields left blank.
        if(inforesult != null)
        {
            radio.trackInfoArtist = inforesult.getArtist();
            radio.trackInfoAlbum = inforesult.getAlbum();
            radio.trackInfoYear = inforesult.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.stopInfoLoading();
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    TrackInfoCallback2(Radio61988 radio1, AudioItem audioitem)
    {
        radio = radio1;
        track = audioitem;
    }
}

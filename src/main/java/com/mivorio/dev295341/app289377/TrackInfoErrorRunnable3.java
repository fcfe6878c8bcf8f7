/*
 * Removes dialog 3, clears the screen's track info fields and stops loading before anything new is
 * written, so no artist, album or year left from an earlier track can show. It then sets title and
 * description from the track, refreshes the views, marks showingTrackInfo, shows dialog 2 and logs
 * the event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fallback that opens the track info dialog with only title and description filled in.
 */
final class TrackInfoErrorRunnable3 implements Runnable {
    final Radio61988 radio;
    final AudioItem track;

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.resetTrackInfo();
        radio.stopInfoLoading();
        radio.trackInfoTitle = track.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = track.getDescription();
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.logEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoErrorRunnable3(Radio61988 radio1, AudioItem audioitem)
    {
        radio = radio1;
        track = audioitem;
    }
}

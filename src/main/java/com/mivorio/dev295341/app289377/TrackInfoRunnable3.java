/*
 * Shows stream metadata for one track on the Radio61989 screen. Dialog 3 is removed and
 * applyStreamMetadata fills the screen's fields from the track and metadata. The views are then
 * refreshed, showingTrackInfo is set, and dialog 2 is shown and logged.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoRunnable3 implements Runnable {
    final Radio61989 radio;
    final AudioItem track;
    final StreamMetadata metadata;

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.applyStreamMetadata(track, metadata);
        radio.refreshTrackInfoViews();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // hasNewMetadata on the track URL only chooses the analytics label; the dialog opens either
        // way.
        if(radio.hasNewMetadata(track.getUri()))
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        else
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
    }

    TrackInfoRunnable3(Radio61989 radio61989, AudioItem audioitem, StreamMetadata shoutcastinfo)
    {
        radio = radio61989;
        track = audioitem;
        metadata = shoutcastinfo;
    }
}

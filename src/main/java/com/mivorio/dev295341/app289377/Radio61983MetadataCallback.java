/*
 * TrackListener2 bound to one Radio61983 item. A successful load forwards the StreamMetadata with
 * that item to showTrackMetadata, and an error with code -3 or -1 stores the error's string in
 * lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes a Radio61983 stream's loaded metadata on for its track and keeps the page of selected
 * load errors.
 */
final class Radio61983MetadataCallback implements TrackListener2 {
    /**
     * Activity that receives both the metadata and lastBadHtml.
     */
    final Radio61983 radio;
    final AudioItem track;

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        // Results are handed to showTrackMetadata together with the track this callback was
        // built for.
        radio.showTrackMetadata(track, metadata);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only these error codes keep the failed page for later use
        switch (i) {
            case -3:
            case -1:
                // The string is stored as received; a later error with either code overwrites it.
                radio.lastBadHtml = s;
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are final and set only here, so one callback serves a single item.
     */
    Radio61983MetadataCallback(Radio61983 radio1, AudioItem audioitem) {
        radio = radio1;
        track = audioitem;
    }
}

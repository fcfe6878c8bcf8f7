/*
 * TrackListener2 tied to one Radio61984 item that hands loaded StreamMetadata to showTrackInfo and
 * records the error string for codes -3 and -1.
 */
package com.mivorio.dev295341.app289377;

/**
 * Receives the stream status of a Radio61984 item: the result goes to showTrackInfo, and a bad or
 * refused status page is remembered in lastBadHtml.
 */
final class Radio61984MetadataCallback implements TrackListener2 {
    final Radio61984 radio;
    final AudioItem item;

    Radio61984MetadataCallback(Radio61984 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        // Only these error codes keep the failed page, so it is not fetched again.
        switch (code) {
        case -3:
        case -1:
            // The parameter is stored in lastBadHtml as received, and each later -3 or -1 error
            // replaces it.
            radio.lastBadHtml = url;
            break;
        default:
            break;
        }
    }
}

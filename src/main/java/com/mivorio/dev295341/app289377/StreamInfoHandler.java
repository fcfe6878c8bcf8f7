/*
 * Receives a metadata lookup result for one item of Radio156387. Success is forwarded to
 * postTrackInfo, and error codes -3 and -1 copy the url argument into radio.lastHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Receives the stream metadata fetched for one item and hands it to the screen.
 */
final class StreamInfoHandler implements TrackListener2 {
    final Radio156387 radio;
    final AudioItem item;

    StreamInfoHandler(Radio156387 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata info) {
        // The result goes to postTrackInfo with the item this handler was made for.
        radio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int error) {
        String message = "onError: " + error + " for: " + url;

        switch (error) {
        // A malformed page (-1) or an HTTP error (-3) records the url in lastHtml; other codes
        // are ignored.
        case -3:
        case -1:
            // A later error with either code overwrites the value stored by an earlier one.
            radio.lastHtml = url;
            break;

        default:
            break;
        }
    }
}

/*
 * Receives a metadata lookup result for one item of Radio61989. Success goes to
 * radio.showStreamInfo rather than postTrackInfo, and an error may store the url argument in
 * lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes the loaded stream metadata for item on to Radio61989 and remembers the page of a bad
 * load, so it is not fetched again.
 */
final class StreamMetadataListener implements TrackListener2 {
    final Radio61989 radio;
    final AudioItem item;

    StreamMetadataListener(Radio61989 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        // The item given at construction is passed along with the metadata.
        radio.showStreamInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int code) {
        // Only a malformed page (-1) or an HTTP error status (-3) keeps the URL in lastBadHtml.
        // Every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                radio.lastBadHtml = url;
                break;
            default:
                break;
        }
    }
}

/*
 * Receives a metadata lookup result for one item of Radio61982. Success is forwarded to
 * postTrackInfo with that item, and an error may keep the returned page.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes the loaded stream metadata of an item on to Radio61982 and keeps the page of selected
 * load errors.
 */
final class StreamInfoListener implements TrackListener2 {

    final Radio61982 radio;
    final AudioItem item;

    StreamInfoListener(final Radio61982 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(StreamMetadata info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public void onError(String html, int error) {
        // Only codes -3 and -1 store html in lastBadHtml. Every other code is ignored.
        switch (error) {
            case -3:
            case -1: {
                // A later matching error replaces the stored page.
                radio.lastBadHtml = html;
                break;
            }
        }
    }
}

/*
 * Routes the result of a track-info load for one AudioItem back to a Radio156386 screen. A success
 * goes to postTrackInfo with the item fixed at construction. An error with code -3 or -1 leaves
 * the given html string in lastBad7Html.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on for item and keeps the page of selected load errors.
 */
final class HtmlCallback implements TrackListener2 {
    final Radio156386 radio;
    final AudioItem item;

    HtmlCallback(Radio156386 radioArg, AudioItem itemArg) {
        radio = radioArg;
        item = itemArg;
    }

    @Override
    public void onTrackLoaded(StreamMetadata info) {
        radio.postTrackInfo(item, info);
    }

    @Override
    public void onError(String html, int error) {
        // Only codes -3 and -1 store html in lastBad7Html. Every other code is ignored.
        switch (error) {
            case -3:
            case -1:
                radio.lastBad7Html = html;
                break;
        }
    }
}

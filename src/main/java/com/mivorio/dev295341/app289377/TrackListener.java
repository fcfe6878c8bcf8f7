package com.mivorio.dev295341.app289377;

final class TrackListener implements TrackListener2 {
    final Radio61988 radio;
    final AudioItem track;

    @Override
    public final void onTrackLoaded(StreamMetadata shoutcastinfo) {
        // Results are handed to showTrackInfoAsync together with the track this listener was built for.
        radio.showTrackInfoAsync(track, shoutcastinfo);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only these error codes keep the failed page for later use
        switch (i) {
            case -3:
            case -1:
                // The string is stored as received; a later error with either code overwrites it.
                radio.lastHtml = s;
                break;
            default:
                break;
        }
    }

    TrackListener(Radio61988 radio1, AudioItem audioitem) {
        radio = radio1;
        track = audioitem;
    }
}

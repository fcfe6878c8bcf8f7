/*
 * Receives a metadata lookup result for one item of Radio61990. Success goes to
 * radio.postTrackInfo with that item, and an error may keep the page in lastBad7Html.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on to Radio61990 for item and keeps the page of selected load
 * errors.
 */
final class StreamInfoCallback implements TrackListener2
{
    final Radio61990 radio;
    final AudioItem item;

    StreamInfoCallback(Radio61990 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata info)
    {
        // The item bound at construction is passed, not one read from the radio at call time.
        radio.postTrackInfo(item, info);
    }

    @Override
    public final void onError(String html, int error)
    {
        // Only codes -3 and -1 store html in lastBad7Html. Every other code is ignored.
        switch (error)
        {
            case -3:
            case -1:
            {
                radio.lastBad7Html = html;
                break;
            }
        }
    }
}

/*
 * Routes the result of a track-info load for one AudioItem back to a Radio61992 screen. A success
 * calls postTrackInfo with the item fixed at construction. An error with code -3 or -1 keeps the
 * given html in lastTrackPageHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on for Radio61992's item and keeps the page of selected load
 * errors.
 */
final class MetadataCallback3 implements TrackListener2
{
    final Radio61992 radio;
    final AudioItem item;

    MetadataCallback3(final Radio61992 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(StreamMetadata info)
    {
        // On a failed load MetadataTask calls onError first, so lastTrackPageHtml is updated
        // before postTrackInfo receives the empty metadata.
        this.radio.postTrackInfo(this.item, info);
    }

    @Override
    public void onError(String html, int error)
    {
        final String s = "onError: " + error + " for: " + html;
        // Only codes -3 and -1 store html in lastTrackPageHtml. Every other code is ignored.
        switch (error)
        {
            case -3:
            case -1:
            {
                this.radio.lastTrackPageHtml = html;
                break;
            }
        }
    }
}

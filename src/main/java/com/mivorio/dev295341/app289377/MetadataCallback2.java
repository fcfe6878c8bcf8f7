/*
 * Routes the result of a track-info load for one AudioItem back to a Radio61987 screen. A success
 * calls showMetadata with the item fixed at construction. An error with code -3 or -1 stores the
 * given html in lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

/**
 * Passes loaded stream metadata on for item and keeps the page of selected load errors.
 */
final class MetadataCallback2 implements TrackListener2
{
    final Radio61987 radio;
    final AudioItem item;

    MetadataCallback2(final Radio61987 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(StreamMetadata info)
    {
        // When a load fails, MetadataTask calls onError before onTrackLoaded, so lastBadHtml is
        // already set when showMetadata runs.
        this.radio.showMetadata(this.item, info);
    }

    @Override
    public void onError(String html, int error)
    {
        final String s = "onError: " + error + " for: " + html;
        // Only codes -3 and -1 store html in lastBadHtml. Every other code is ignored.
        switch (error)
        {
            case -3:
            case -1:
            {
                this.radio.lastBadHtml = html;
                break;
            }
        }
    }
}

/*
 * Receives the outcome of a track info fetch for item. On success the stream metadata goes to
 * radio.showTrackInfoDialog. On error codes -3 and -1 the failing html is stored in
 * radio.lastBadHtml.
 */
package com.mivorio.dev295341.app289377;

final class PlaybackErrorListener2 implements TrackListener2
{
    final Radio61996 radio;
    final AudioItem item;

    PlaybackErrorListener2(final Radio61996 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onTrackLoaded(StreamMetadata info)
    {
        this.radio.showTrackInfoDialog(this.item, info);
    }

    @Override
    public void onError(String html, int error)
    {
        final String s = "onError: " + error + " for: " + html;
        // Any other error code leaves lastBadHtml unchanged and has no other effect here.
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

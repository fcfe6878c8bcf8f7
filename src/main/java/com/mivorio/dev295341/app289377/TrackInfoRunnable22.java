package com.mivorio.dev295341.app289377;

/**
 * Runs once stream metadata for item has arrived. It replaces dialog 3 with dialog 2 and logs the
 * Valid or Invalid label picked by hasNewBadHtml.
 */
final class TrackInfoRunnable22 implements Runnable
{
    final Radio61996 radio;
    final AudioItem item;
    final StreamMetadata info;

    TrackInfoRunnable22(final Radio61996 radio, final AudioItem item, final StreamMetadata info)
    {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run()
    {
        this.radio.removeDialog(3);
        this.radio.setTrackInfo(this.item, this.info);
        this.radio.refreshTrackInfoViews();
        // Set before showDialog(2) so the flag is already true while that dialog is shown.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        if (this.radio.hasNewBadHtml(this.item.getUri()))
        {
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else
        {
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

/*
 * Delivers fetched StreamMetadata for one AudioItem to Radio156387: progress dialog 3 goes,
 * fillTrackInfo maps the data onto the fields, the views are refreshed and dialog 2 opens,
 * followed by a Valid or Invalid analytics event.
 */
package com.mivorio.dev295341.app289377;

/**
 * Fills the track info from the fetched stream metadata and shows dialog 2 in place of the
 * dialog 3 progress.
 */
final class Radio156387TrackInfoRunnable implements Runnable {
    final Radio156387 radio;
    final AudioItem item;
    final StreamMetadata info;

    Radio156387TrackInfoRunnable(Radio156387 radio, AudioItem item, StreamMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
        radio.removeDialog(3);

        // fillTrackInfo receives info unchecked; run itself never dereferences it.
        radio.fillTrackInfo(item, info);
        radio.refreshTrackInfoViews();

        // Set before showDialog(2); the dialog's OK and cancel listeners clear it again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        // The analytics label only records whether isNewHtml accepted the item's url.
        if (radio.isNewHtml(item.getUri())) {
            // The event fires after showDialog(2), so its outcome never changes what the user
            // sees.
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

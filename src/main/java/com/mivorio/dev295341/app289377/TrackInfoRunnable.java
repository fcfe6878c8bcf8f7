/*
 * Shows loaded stream metadata for an item. It removes dialog 3, copies the metadata into the
 * screen through applyTrackMetadata, refreshes the views and shows dialog 2. It then logs an
 * analytics event whose label depends on whether isNewHtml accepts the item's url.
 */
package com.mivorio.dev295341.app289377;

final class TrackInfoRunnable implements Runnable {
    final Radio156394 radio;
    final AudioItem item;
    final StreamMetadata result;

    TrackInfoRunnable(Radio156394 radioArg, AudioItem itemArg, StreamMetadata resultArg) {
        radio = radioArg; item = itemArg; result = resultArg;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);

        radio.applyTrackMetadata(item, result);
        radio.refreshTrackInfoViews();

        radio.showingTrackInfo = true;
        radio.showDialog(2);

        // The analytics label only records whether isNewHtml accepted the item's url.
        if (radio.isNewHtml(item.getUri())) {
            Analytics.trackEvent("Radio", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.trackEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

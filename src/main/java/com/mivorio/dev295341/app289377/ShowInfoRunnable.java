/*
 * Runnable that shows dialog 2 for Radio61984 once metadata is in hand. The progress dialog goes,
 * setTrackInfo and refreshTrackInfoViews fill the fields, and showingTrackInfo is raised before
 * the dialog opens.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the stream info of Radio61984: fills the track info fields and swaps the progress dialog 3
 * for the info dialog 2.
 */
final class ShowInfoRunnable implements Runnable {
    final Radio61984 radio;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowInfoRunnable(Radio61984 radio, AudioItem item, StreamMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        radio.refreshTrackInfoViews();
        // Raising the flag before showDialog means it already reads true while dialog 2 is being
        // built.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // isNewHtml on the item's URI only chooses the analytics label; the dialog opens either way.
        if (radio.isNewHtml(item.getUri())) {
            Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
        }
        else {
            Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
        }
    }
}

/*
 * Main-thread runnable that carries one item and its StreamMetadata to Radio42004's track-info
 * dialog.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the fetched stream info for a Radio42004 track: applies the metadata, then swaps the
 * progress dialog 3 for the info dialog 2.
 */
final class TrackInfoUpdater implements Runnable {
   final Radio42004 radio;
   final AudioItem item;
   final StreamMetadata metadata;

   TrackInfoUpdater(Radio42004 radio, AudioItem item, StreamMetadata metadata) {
      this.radio = radio;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      this.radio.setTrackInfo(this.item, this.metadata);
      this.radio.refreshTrackInfoViews();
      // Raised before showDialog(2), so the flag is true by the time the dialog appears.
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      // isNewHtml on the item URI picks only the analytics label; the dialog is already open.
      if (this.radio.isNewHtml(this.item.getUri())) {
         Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
      } else {
         Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
      }
   }
}

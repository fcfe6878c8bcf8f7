/*
 * Runnable that swaps Radio61987's progress dialog 3 for the track info dialog 2. It removes 3,
 * fills the fields from item and metadata, sets showingTrackInfo and shows 2. It then logs to
 * Analytics whether isNewHtml holds for the item's URI.
 */
package com.mivorio.dev295341.app289377;

/**
 * Applies the stream metadata, then swaps dialog 3 for the info dialog 2.
 */
final class SetTrackInfoRunnable implements Runnable {
   final Radio61987 radio;
   final AudioItem item;
   final StreamMetadata metadata;

   SetTrackInfoRunnable(Radio61987 radio, AudioItem item, StreamMetadata metadata) {
      this.radio = radio;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Analytics records whether the item's status page was still taken as valid.
    */
   @Override
   public final void run() {
      // Dialog 3 is removed before dialog 2 is shown, so this runnable never leaves both open.
      this.radio.removeDialog(3);
      this.radio.setTrackInfo(this.item, this.metadata);
      this.radio.refreshTrackInfoViews();
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      if (this.radio.isNewHtml(this.item.getUri())) {
         Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
      } else {
         Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
      }
   }
}

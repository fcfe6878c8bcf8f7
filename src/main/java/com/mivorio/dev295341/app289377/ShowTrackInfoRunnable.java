package com.mivorio.dev295341.app289377;

final class ShowTrackInfoRunnable implements Runnable {
	final Radio61979 radio;
	final AudioItem item;
   final StreamMetadata metadata;

   ShowTrackInfoRunnable(Radio61979 paramRadio61979, AudioItem radioItem, StreamMetadata metadata) {
      this.radio = paramRadio61979;
      this.item = radioItem;
      this.metadata = metadata;
   }

   /**
    * Applies the stream metadata, then swaps dialog 3 for the info dialog 2. Analytics records
    * whether hasChangedHtml accepted the item's id.
    */
   @Override
   public final void run() {
      this.radio.removeDialog(3);
		this.radio.setTrackInfo(this.item, this.metadata);
      this.radio.prepareTrackInfoDialog();
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      if (this.radio.hasChangedHtml(this.item.getUri())) {
         Analytics.logEvent("Radio", "Show Track Info", "Valid 7.html");
      } else {
         Analytics.logEvent("Radio", "Show Track Info", "Invalid 7.html");
      }

   }
}

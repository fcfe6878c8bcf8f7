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
    * whether access$3900 accepted the item's id.
    */
   @Override
   public final void run() {
      this.radio.removeDialog(3);
		Radio61979.access$3000(this.radio, this.item, this.metadata);
      Radio61979.access$4400(this.radio);
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
      if (Radio61979.access$3900(this.radio, this.item.b())) {
         Analytics.b("Radio", "Show Track Info", "Valid 7.html");
      } else {
         Analytics.b("Radio", "Show Track Info", "Invalid 7.html");
      }

   }
}

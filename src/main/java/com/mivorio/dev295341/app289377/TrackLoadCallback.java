/*
 * Forwards loaded stream metadata for its item to radio.postTrackInfo. On error codes -3 and -1 it
 * stores the returned html in radio.lastMetadataHtml.
 */
package com.mivorio.dev295341.app289377;

final class TrackLoadCallback implements TrackListener2 {
   final Radio42004 radio;
   final AudioItem item;

   TrackLoadCallback(Radio42004 paramRadio42004, AudioItem paramRadioItem) {
      this.radio = paramRadio42004;
      this.item = paramRadioItem;
   }

   @Override
   public final void onTrackLoaded(StreamMetadata metadata) {
      this.radio.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String html, int errorCode) {
      String errStr = "onError: " + errorCode + " for: " + html;
      switch(errorCode) {
      // Both codes fall through to the same store; the empty default ignores every other code.
      case -3:
      case -1:
         this.radio.lastMetadataHtml = html;
      default:
      }
   }
}

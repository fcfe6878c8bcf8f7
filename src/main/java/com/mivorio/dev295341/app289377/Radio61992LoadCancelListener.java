/*
 * Ties the cancel of Radio61992's dialog 3 to its lookup: trackInfoTask is cancelled, loading
 * stops and the track-info fields are reset, so no partial values remain.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancels Radio61992's running track info lookup when its progress dialog is cancelled.
 */
final class Radio61992LoadCancelListener implements DialogInterface.OnCancelListener {
   final Radio61992 radio;

   Radio61992LoadCancelListener(Radio61992 radio) {
      this.radio = radio;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      // Cancels the lookup with interruption, then closes dialog 3. Does nothing if no task
      // exists.
      if(this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         // trackInfoTask is not set to null here, so a second cancel repeats all four steps.
         this.radio.stopInfoLoading();
         this.radio.resetTrackInfo();
         this.radio.removeDialog(3);
      }

   }
}

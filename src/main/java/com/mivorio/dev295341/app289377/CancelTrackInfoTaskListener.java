/*
 * When the track-info progress dialog is cancelled, cancels the running info task with
 * interruption. It then stops loading, clears the gathered info and removes dialog 3; if no task
 * is set, nothing happens.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class CancelTrackInfoTaskListener implements DialogInterface.OnCancelListener {
   final Radio42004 radio;

   CancelTrackInfoTaskListener(Radio42004 paramRadio42004) {
      this.radio = paramRadio42004;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.radio.infoTask != null) {
         this.radio.infoTask.cancel(true);
         this.radio.stopInfoLoading();
         this.radio.resetTrackInfo();
         this.radio.removeDialog(3);
      }

   }
}

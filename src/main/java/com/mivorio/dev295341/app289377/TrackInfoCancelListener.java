/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, just as its OK button does.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
   final Radio42004 radio;

   TrackInfoCancelListener(Radio42004 paramRadio42004) {
      this.radio = paramRadio42004;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.radio.showingTrackInfo = false;
   }
}

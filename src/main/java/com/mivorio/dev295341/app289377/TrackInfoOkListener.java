/*
 * Clears showingTrackInfo when a button on the track-info dialog is clicked, whichever button it
 * is.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
   final Radio42004 radio;

   TrackInfoOkListener(Radio42004 paramRadio42004) {
      this.radio = paramRadio42004;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.radio.showingTrackInfo = false;
   }
}

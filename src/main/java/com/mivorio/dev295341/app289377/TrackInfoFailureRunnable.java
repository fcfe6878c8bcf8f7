/*
 * Removes dialog 3 and shows the unable_to_get_track_info text in a long toast on the screen.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
   final Radio42004 radio;

   TrackInfoFailureRunnable(Radio42004 paramRadio42004) {
      this.radio = paramRadio42004;
   }

   @Override
   public final void run() {
      radio.removeDialog(3);
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}

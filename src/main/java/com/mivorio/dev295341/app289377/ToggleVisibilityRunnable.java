/*
 * Switches the current-time view between visible and invisible on each run, using dataReady as the
 * phase flag; nothing happens if the view is absent.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
   final Radio42004 radio;

   ToggleVisibilityRunnable(Radio42004 radio) {
      this.radio = radio;
   }

   @Override
   public final void run() {
      if(this.radio.currentTimeView != null) {
         if(this.radio.dataReady) {
            this.radio.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.radio.currentTimeView.setVisibility(View.INVISIBLE);
         }

         // Example: with dataReady true, this run shows the view and sets the flag to false, so
         // the next run hides it.
         this.radio.dataReady = !this.radio.dataReady;
      }

   }
}

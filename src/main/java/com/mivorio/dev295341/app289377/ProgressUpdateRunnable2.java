package com.mivorio.dev295341.app289377;

final class ProgressUpdateRunnable2 implements Runnable {
	final Radio42004 radio;

   ProgressUpdateRunnable2(Radio42004 radio) {
	this.radio = radio;
   }

   @Override
   public final void run() {
      // Reposts itself every 1000 ms while audioService.B() is true, on the seek bar if present,
      // else on currentTimeView.
      if(radio.audioService != null) {
         if(radio.seekBar != null) {
            int pos = radio.audioService.A();
            // A position of -1 is shown as "0:00".
            if(pos != -1) {
               radio.seekBar.setProgress(pos);
               Radio42004.access$6300(radio, Radio42004.access$2800(pos));
            } else {
               radio.seekBar.setProgress(pos);
               Radio42004.access$6300(radio, "0:00");
            }

            if(radio.audioService.B()) {
               radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            }
         } else {
            Radio42004.access$3800();
            int pos = radio.audioService.A();
            if(pos != -1) {
               Radio42004.access$6300(radio, Radio42004.access$2800(pos));
            } else {
               Radio42004.access$6300(radio, "0:00");
            }

            if(radio.audioService.B()) {
               radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
            }
         }
      }

   }
}

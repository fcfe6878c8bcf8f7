/*
 * Updates the playback position display once and schedules the next update through
 * radio.timeUpdater, so the cycle ends by itself once playback stops.
 */
package com.mivorio.dev295341.app289377;

final class ProgressUpdateRunnable2 implements Runnable {
	final Radio42004 radio;

   ProgressUpdateRunnable2(Radio42004 radio) {
	this.radio = radio;
   }

   @Override
   public final void run() {
      // Reposts itself every 1000 ms while audioService.isPlaying() is true, on the seek bar if present,
      // else on currentTimeView.
      if(radio.audioService != null) {
         if(radio.seekBar != null) {
            int pos = radio.audioService.getPosition();
            // A position of -1 is shown as 0:00, while the seek bar still receives the -1 as
            // given.
            if(pos != -1) {
               radio.seekBar.setProgress(pos);
               radio.setTimeText(TimeFormatter.format(pos));
            } else {
               radio.seekBar.setProgress(pos);
               radio.setTimeText("0:00");
            }

            if(radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            }
         } else {
            Radio42004.getButtonPrefs();
            int pos = radio.audioService.getPosition();
            if(pos != -1) {
               radio.setTimeText(TimeFormatter.format(pos));
            } else {
               radio.setTimeText("0:00");
            }

            if(radio.audioService.isPlaying()) {
               radio.currentTimeView.postDelayed(radio.timeUpdater, 1000L);
            }
         }
      }

   }
}

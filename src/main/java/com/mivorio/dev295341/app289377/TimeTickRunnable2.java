/*
 * Refreshes Radio61984's seek bar and time text from the audio service's position, and posts
 * radio.timeTicker again after one second while playing. The seek bar carries the post when it
 * exists, otherwise currentTimeView does. The posted runnable is the timeTicker field, not this
 * instance, so the loop continues with whatever that field holds.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the playback position of Radio61984, re-posting itself once a second while playing.
 */
final class TimeTickRunnable2 implements Runnable {
    final Radio61984 radio;

    TimeTickRunnable2(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // A null audioService skips everything, including the re-post, so the loop ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", while the seek bar still receives -1.
                radio.seekBar.setProgress(position);
                if (position != -1) {
                    // For example, 59 shows "0:59".
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    radio.setCurrentTime("0:00");
                }
                // Rescheduling only while playing means a pause or stop ends the loop until
                // something posts it again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeTicker, 1000L);
                }
            }
            else {
                // This path posts on currentTimeView, so that view needs to be non-null while
                // playing.
                Radio61984.getGridHelper();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    radio.setCurrentTime("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.timeTicker, 1000L);
                }
            }
        }
    }
}

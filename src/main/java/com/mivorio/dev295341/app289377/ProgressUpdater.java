/*
 * Runs the once-a-second position refresh for Radio156386: each run reads the position from
 * audioService, pushes it to seekBar when one exists and always to the time text, then posts
 * itself again through a view while the service is playing. The loop ends on the first run that
 * finds the service unbound or not playing.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows the playback position, re-posting itself once a second while playing.
 */
final class ProgressUpdater implements Runnable {
    final Radio156386 radio;

    ProgressUpdater(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void run() {
        // A null service ends the loop without touching the display.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", while the seek bar still receives -1.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    // Any position other than -1 goes through TimeFormatter for the text; the seek
                    // bar gets the raw value.
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // Rescheduling only while playing means a pause or stop ends the loop until
                // something posts it again.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                }
            } else {
                // This path posts on timeCurrent, so that view needs to be non-null while playing.
                Radio156386.getHomeAsUpHelper();
                int position = radio.audioService.getPosition();
                if (position != -1) {
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrent.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}

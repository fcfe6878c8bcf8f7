/*
 * Runnable that shows Radio61997's playback position and keeps posting radio.progressRunnable
 * every 1000 ms while the service reports playing. With a seek bar, the position goes to both the
 * bar and the time text. Without one, only the text is updated and the delay is posted on
 * currentTimeView. A null audioService makes the run do nothing, which also ends the loop.
 */
package com.mivorio.dev295341.app289377;

/**
 * Shows Radio61997's playback position, re-posting itself once a second while playing.
 */
final class Radio61997ProgressRunnable implements Runnable {
	final Radio61997 radio;

	Radio61997ProgressRunnable(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00", while the seek bar still receives -1.
				radio.seekBar.setProgress(position);
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				// Rescheduling only while playing means a pause or stop ends the loop until
				// something posts it again.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressRunnable, 1000L);
				}
			} else {
				// This path posts on currentTimeView, so that view needs to be non-null while
				// playing.
				Radio61997.getGridHelper();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.currentTimeView.postDelayed(radio.progressRunnable, 1000L);
				}
			}
		}
	}
}

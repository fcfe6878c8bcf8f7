/*
 * Refreshes Radio61994's elapsed time from audioService once per run and re-posts timeUpdater
 * after 1000 ms, on the seek bar or, if there is none, on timeCurrentView. When audioService is
 * null nothing happens and the loop stops until timeUpdater is posted again.
 */
package com.mivorio.dev295341.app289377;

/**
 * Copies the service position into Radio61994's seek bar and elapsed-time text. timeUpdater is
 * queued every 1000 ms only while playing.
 */
final class Radio61994TimeUpdater implements Runnable {

	final Radio61994 radio;

	Radio61994TimeUpdater(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				// The position is read once and used for both the seek bar and the label, so they
				// agree within one tick; -1 reaches setProgress unchanged.
				int position = radio.audioService.getPosition();
				// A position of -1 is shown as "0:00" rather than formatted.
				radio.seekBar.setProgress(position);
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					// When playback has stopped, no further update is queued here.
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				// Without a seek bar, only the time text is set, and the next update is posted via
				// timeCurrentView.
				Radio61994.getGridHelper();
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}
}

/*
 * Refreshes Radio61991's elapsed time from audioService once per run and re-queues
 * radio.progressUpdater on whichever view exists, seekBar or else timeCurrentView. When
 * audioService is null nothing happens and nothing is re-queued.
 */
package com.mivorio.dev295341.app289377;

/**
 * Updates Radio61991's elapsed time once. It reposts itself every 1000 ms only while the service
 * is playing, so the loop ends on pause or stop.
 */
final class Radio61991ProgressUpdateRunnable implements Runnable {
	final Radio61991 radio;

	Radio61991ProgressUpdateRunnable(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int currentPosition = radio.audioService.getPosition();

				// -1 means no position is available, and the label then shows 0:00.
				if(currentPosition != -1) {
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					// The seek bar still receives -1 unchanged; only the label treats it
					// specially.
					radio.seekBar.setProgress(currentPosition);
					radio.setTimeText("0:00");
				}

				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			}
			else {
				Radio61991.getGridHelper();
				int currentPosition = radio.audioService.getPosition();

				if(currentPosition != -1) {
					radio.setTimeText(TimeFormatter.format(currentPosition));
				}
				else {
					radio.setTimeText("0:00");
				}

				if(radio.audioService.isPlaying()) {
					// Without a seek bar the next tick is posted on timeCurrentView, so that view
					// must be non-null in this branch.
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}

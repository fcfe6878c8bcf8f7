/*
 * Cancel listener for Radio61997's progress dialog 3. When a trackInfoTask exists, it cancels the
 * task, stops loading, resets the info fields and removes dialog 3, in that order.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61997's "getting track info" dialog cancels the running info task.
 */
final class Radio61997TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Radio61997 radio;

	Radio61997TrackInfoProgressCancelListener(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancels the lookup with interruption, then closes dialog 3. Does nothing if no task
		// exists.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

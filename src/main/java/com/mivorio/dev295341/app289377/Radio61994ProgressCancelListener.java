/*
 * Links cancelling Radio61994's dialog 3 to the running infoTask, so leaving the wait also stops
 * the work behind it.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61994's "getting track info" dialog cancels the running info task.
 */
final class Radio61994ProgressCancelListener implements DialogInterface.OnCancelListener {

	final Radio61994 radio;

	Radio61994ProgressCancelListener(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no info task, cancelling changes nothing.
		if (radio.infoTask != null) {
			// true lets a running task's thread be interrupted. Load state, track info and dialog 3
			// are cleared after.
			radio.infoTask.cancel(true);
			radio.stopInfoLoading();
			radio.resetTrackInfo();
			// infoTask is left set, so a repeated cancel runs all four steps again.
			radio.removeDialog(3);
		}
	}
}

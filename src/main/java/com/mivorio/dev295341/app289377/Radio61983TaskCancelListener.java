/*
 * Cancel listener for Radio61983's progress dialog that stops pendingTask, then clears loading
 * state and track info and removes dialog 3.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancels a Radio61983 screen's pending track info task when the progress dialog is cancelled.
 */
final class Radio61983TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio61983 radio;
	Radio61983TaskCancelListener(Radio61983 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no pending task, cancelling undoes nothing and leaves the track info untouched.
		if (radio.pendingTask != null)
		{
			// cancel(true) allows the task's thread to be interrupted; the cleanup below runs
			// whatever cancel returns.
			radio.pendingTask.cancel(true);

			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

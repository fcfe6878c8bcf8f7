/*
 * Cancel listener for Radio156391's progress dialog that stops the track-info lookup and clears
 * its partial state.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Stops the running track info task when the progress dialog is cancelled.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	final Radio156391 radio;

	TrackInfoProgressCancelListener(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancels the lookup with interruption, then closes dialog 3. Does nothing if no task
		// exists.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			// After cancelling, the loading state and the fields are reset, so a later lookup
			// starts from empty fields.
			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// Cancels the pending track info task when the progress dialog is cancelled
final class Radio41994TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio41994 radio;
	Radio41994TaskCancelListener(Radio41994 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no pending task, cancelling undoes nothing and leaves the track info untouched.
		if (radio.pendingTask != null)
		{
			radio.pendingTask.cancel(true);

			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

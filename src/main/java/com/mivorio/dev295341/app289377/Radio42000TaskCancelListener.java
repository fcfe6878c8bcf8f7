package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// Cancels the pending track info task when the progress dialog is cancelled
final class Radio42000TaskCancelListener implements DialogInterface.OnCancelListener
{
	final Radio42000 radio;

	Radio42000TaskCancelListener(Radio42000 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no pending task, cancelling undoes nothing and leaves the track info untouched.
		if (radio.trackInfoTask != null)
		{
			radio.trackInfoTask.cancel(true);
			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

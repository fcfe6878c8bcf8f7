package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class Radio42000DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio42000 radio;

	Radio42000DialogCancelListener(Radio42000 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Both ways of closing the dialog, cancel and click, must clear this flag.
		radio.showingTrackInfo = false;
	}
}

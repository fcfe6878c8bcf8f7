package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class Radio41994DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio41994 radio;
	Radio41994DialogCancelListener(Radio41994 radio)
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

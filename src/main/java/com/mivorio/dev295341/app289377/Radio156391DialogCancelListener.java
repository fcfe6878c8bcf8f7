/*
 * Clears Radio156391's showingTrackInfo when its track info dialog is cancelled, for example by
 * back or a touch outside it.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling clears showingTrackInfo, the same as pressing OK in the track info dialog.
 */
final class Radio156391DialogCancelListener implements DialogInterface.OnCancelListener
{
	final Radio156391 radio;

	Radio156391DialogCancelListener(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}

/*
 * Runs for a button press on Radio156391's track info dialog and clears showingTrackInfo,
 * whichever button it was.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK clears showingTrackInfo, the same as cancelling the track info dialog.
 */
final class Radio156391DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio156391 radio;

	Radio156391DialogClickListener(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The which argument is not consulted.
		radio.showingTrackInfo = false;
	}
}

package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// Clears the track info flag when the dialog button is clicked
final class Radio41994DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio41994 radio;
	Radio41994DialogClickListener(Radio41994 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Any button clears the flag, as on cancel; which is ignored.
		radio.showingTrackInfo = false;
	}
}

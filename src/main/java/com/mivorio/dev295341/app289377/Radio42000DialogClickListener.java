package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

// This listener catches the button click on the track info view
// so that we can reset showingTrackInfo
final class Radio42000DialogClickListener implements DialogInterface.OnClickListener
{
	final Radio42000 radio;

	Radio42000DialogClickListener(Radio42000 radio)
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

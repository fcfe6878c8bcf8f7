/*
 * Click handler that ignores the button index in which and only sets Radio61991's showingTrackInfo
 * to false.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61991's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61991TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio61991 radio;

	Radio61991TrackInfoOkListener(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}

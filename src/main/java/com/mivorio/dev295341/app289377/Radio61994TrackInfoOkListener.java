/*
 * Click handler that ignores which button was pressed and only sets Radio61994's showingTrackInfo
 * to false.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61994's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61994TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Radio61994 radio;

	Radio61994TrackInfoOkListener(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}

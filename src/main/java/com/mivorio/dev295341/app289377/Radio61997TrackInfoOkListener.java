/*
 * Click listener for the OK button of Radio61997's track info dialog; it only clears
 * showingTrackInfo and ignores which.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61997's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61997TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio61997 radio;

	Radio61997TrackInfoOkListener(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}

/*
 * Click handler for the track-info dialog that only resets showingTrackInfo. The which argument is
 * never examined, so every button has the same effect.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61986's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61986TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Radio61986 radio;

	Radio61986TrackInfoOkListener(Radio61986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}

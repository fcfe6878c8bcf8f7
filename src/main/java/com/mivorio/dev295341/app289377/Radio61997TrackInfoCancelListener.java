/*
 * Cancel listener for Radio61997's track info dialog that only clears showingTrackInfo and touches
 * nothing else.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61997's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61997TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio61997 radio;

	Radio61997TrackInfoCancelListener(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}

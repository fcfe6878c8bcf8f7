/*
 * Runs when a dialog is cancelled, for example by the back key, and only writes false into the
 * shared showingTrackInfo flag.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61991's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61991TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio61991 radio;

	Radio61991TrackInfoCancelListener(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}

/*
 * Runs when a dialog is cancelled, for example by the back key, and does nothing but write false
 * into Radio61994's showingTrackInfo.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61994's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61994TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio61994 radio;

	Radio61994TrackInfoCancelListener(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}

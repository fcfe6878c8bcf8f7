/*
 * Cancel listener for Radio61991's progress dialog 3 that stops the loader and clears its state.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61991's "getting track info" dialog cancels the running info loader.
 */
final class TrackInfoWaitCancelListener implements DialogInterface.OnCancelListener {
	final Radio61991 radio;

	TrackInfoWaitCancelListener(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Acts only while a loader exists. cancel(true) may interrupt its thread, and dialog 3 is
		// then removed.
		if(radio.trackInfoLoader != null) {
			radio.trackInfoLoader.cancel(true);
			// The loading state and the fields are then reset, so nothing half-filled remains for
			// the next lookup.
			radio.stopInfoLoading();
			radio.resetTrackInfo();
			radio.removeDialog(3);
		}
	}
}

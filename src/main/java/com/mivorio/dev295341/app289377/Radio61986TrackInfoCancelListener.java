/*
 * Resets the flag that the track-info runnables and callbacks set to true just before
 * showDialog(2); it changes no other state.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61986's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61986TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Radio61986 radio;

	Radio61986TrackInfoCancelListener(Radio61986 radio) {
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}

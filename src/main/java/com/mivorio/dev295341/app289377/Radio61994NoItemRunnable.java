/*
 * Gives up on a Radio61994 track-info request by removing dialog 3 and showing the
 * unable_to_get_track_info toast. The fields and showingTrackInfo stay as they were.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Something bad happened while trying to get Radio61994's track info, so this bails out and
 * just displays a toast.
 */
final class Radio61994NoItemRunnable implements Runnable {

	final Radio61994 radio;

	Radio61994NoItemRunnable(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

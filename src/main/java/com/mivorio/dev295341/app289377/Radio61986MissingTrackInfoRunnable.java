/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, leaving every
 * track-info field unchanged.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Something bad happened while trying to get Radio61986's track info, so this bails out and
 * just displays a toast.
 */
final class Radio61986MissingTrackInfoRunnable implements Runnable {
	final Radio61986 radio;

	Radio61986MissingTrackInfoRunnable(Radio61986 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		// The activity serves as the toast's Context.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

/*
 * Runnable that removes Radio61997's progress dialog 3 and shows a long toast with
 * R.string.unable_to_get_track_info.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * No item was pending when Radio61997's track info was asked for, so this bails out with a
 * toast.
 */
final class Radio61997TrackInfoMissingRunnable implements Runnable {
	final Radio61997 radio;

	Radio61997TrackInfoMissingRunnable(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		// The activity itself serves as the toast's Context.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

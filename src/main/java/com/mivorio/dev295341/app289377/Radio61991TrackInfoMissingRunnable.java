/*
 * Gives up on a Radio61991 track-info request by removing dialog 3 and showing the
 * unable_to_get_track_info toast. No track-info field and not showingTrackInfo is touched.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Something bad happened while trying to get Radio61991's track info, so this bails out and
 * just displays a toast.
 */
final class Radio61991TrackInfoMissingRunnable implements Runnable {
	final Radio61991 radio;

	Radio61991TrackInfoMissingRunnable(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

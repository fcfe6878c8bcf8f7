/*
 * Removes Radio61983's dialog 3 and shows a long unable-to-get-track-info toast; showingTrackInfo
 * and the track info fields stay as they were.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Posted by a Radio61983 screen when there is no item to get track info for: it drops the
 * progress dialog and only shows a long toast.
 */
final class Radio61983NullItemRunnable implements Runnable
{
	/**
	 * Activity used for the dialog and as the toast context.
	 */
	final Radio61983 radio;

	Radio61983NullItemRunnable(Radio61983 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

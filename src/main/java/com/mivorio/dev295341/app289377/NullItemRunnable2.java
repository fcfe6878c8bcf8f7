/*
 * Runs on a Radio61992 screen when it has no item to load. It removes progress dialog 3 and shows
 * unable_to_get_track_info as a long toast, using the screen as the toast context.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

// Something bad happened while trying to get the
// track info of Radio61992, so bail out and just display a toast
final class NullItemRunnable2 implements Runnable
{
	final Radio61992 radio;

	NullItemRunnable2(Radio61992 radio)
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

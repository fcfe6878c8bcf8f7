/*
 * Closes dialog 3 of Radio61987 and shows the unable_to_get_track_info string as a long toast; no
 * track-info field is changed.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

// Something bad happened while trying to get the
// track info, so bail out and just display a toast
final class Radio61987NullItemRunnable implements Runnable
{
	final Radio61987 radio;

	Radio61987NullItemRunnable(Radio61987 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Unlike the error runnable, no track info dialog opens here, only a long toast.
		radio.removeDialog(3);
		// The activity serves as the toast's Context.
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

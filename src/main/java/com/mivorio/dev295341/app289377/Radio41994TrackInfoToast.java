package com.mivorio.dev295341.app289377;

import android.widget.Toast;

// Something bad happened while trying to get the
// track info, so bail out and just display a toast
final class Radio41994TrackInfoToast implements Runnable
{
	final Radio41994 radio;

	Radio41994TrackInfoToast(Radio41994 radio)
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

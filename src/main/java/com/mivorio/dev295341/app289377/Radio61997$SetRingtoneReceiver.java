package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for intents from the SetRingtoneService.
 */
public class Radio61997$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio61997 radio;

	public Radio61997$SetRingtoneReceiver(Radio61997 host) {
		radio = host;
	}

	/**
	 * Both RINGTONE_SET and ERROR broadcasts are accepted and then dropped; nothing is shown for
	 * either.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update when the ringtone has been set.
		} else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported here.
		}
	}
}

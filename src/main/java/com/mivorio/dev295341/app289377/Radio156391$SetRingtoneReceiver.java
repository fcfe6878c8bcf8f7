/*
 * Receiver that the radio activity builds and registers in onStart for the ringtone service's
 * RINGTONE_SET and ERROR actions. Its onReceive compares the action with those two names and
 * changes no state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156391$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio156391 activity;

	public Radio156391$SetRingtoneReceiver(Radio156391 a) {
		activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
		}
	}
}

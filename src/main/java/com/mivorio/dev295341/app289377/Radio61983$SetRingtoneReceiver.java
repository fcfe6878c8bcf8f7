/*
 * Receives the ringtone service's result broadcasts, RINGTONE_SET and ERROR, for a Radio61983
 * screen. onReceive reads and compares the action, but changes no activity state and shows nothing
 * for either outcome.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61983$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio61983 activity;

	/**
	 * Radio61983 creates and registers one in onStart and unregisters it in onStop.
	 */
	public Radio61983$SetRingtoneReceiver(Radio61983 radio) {
		super();
		this.activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Gets the intent's Action
		String action = intent.getAction();

		// Both broadcasts are accepted without further handling.
		if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
		}
	}
}

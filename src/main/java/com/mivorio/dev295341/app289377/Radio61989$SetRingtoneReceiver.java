/*
 * Receives the ringtone service's broadcasts for the activity. It tells the ringtone-set action
 * apart from the error action, but neither branch changes anything, so both results leave the
 * screen unchanged.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61989$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio61989 activity;


	public Radio61989$SetRingtoneReceiver(Radio61989 aActivity) {

		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

/*
 * Receives the RINGTONE_SET or ERROR broadcast that follows a SetRingtoneService request from
 * Radio41994; it is registered in onStart and removed in onStop, and both outcomes leave the
 * screen unchanged.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41994$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio41994 radio;
	
	public Radio41994$SetRingtoneReceiver(Radio41994 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// errors are not reported either
			"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
		}
	}

}

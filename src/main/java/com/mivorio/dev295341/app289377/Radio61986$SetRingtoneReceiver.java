/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * registers it in onStart; both actions are matched, but neither branch changes any state or view.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61986$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio61986 radio;
	
	public Radio61986$SetRingtoneReceiver(Radio61986 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}

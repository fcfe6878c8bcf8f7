/*
 * Listens for the ringtone service's result broadcasts for the radio activity; onReceive compares
 * the action but changes nothing. The activity registers it in onStart and removes it in onStop.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61992$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio61992 radio;
	
    public Radio61992$SetRingtoneReceiver(Radio61992 aRadio){
    	radio = aRadio;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (! "com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
		}
	}

}

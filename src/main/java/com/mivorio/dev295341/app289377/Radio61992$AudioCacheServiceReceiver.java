/*
 * Receives broadcasts for the radio activity; onReceive copies the radio reference into a local
 * and changes no state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61992$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio61992 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio61992 activity = radio;
	}

}

/*
 * Receives audio cache broadcasts on behalf of a Radio41994 screen, holds a reference to it, and
 * changes no state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41994$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio41994 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts need no handling here
	}

}

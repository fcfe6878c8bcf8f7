/*
 * Receives broadcasts on behalf of the radio activity, but its onReceive takes no action on any
 * intent.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61986$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio61986 radio;

	@Override
	public void onReceive(Context context,	Intent intent) {
	}
}

/*
 * Broadcast receiver that holds a reference to the radio activity; its receive callback only
 * copies that reference into a local.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156391$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio156391 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio156391 target = activity;
	}
}

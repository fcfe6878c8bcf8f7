package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for AudioCacheService intents.
 */
public class Radio61997$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio61997 activity;

	/**
	 * Receives cache-service broadcasts; onReceive takes no action on them.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling here.
		Radio61997 radio = activity;
	}
}

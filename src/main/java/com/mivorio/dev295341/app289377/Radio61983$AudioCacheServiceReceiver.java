/*
 * A broadcast receiver with a Radio61983 field whose onReceive ignores every intent it is given;
 * it holds no other state or logic.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61983$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio61983 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}

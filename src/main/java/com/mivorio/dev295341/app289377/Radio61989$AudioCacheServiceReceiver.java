/*
 * Broadcast receiver linked to a Radio61989 activity through its radio field; receiving a
 * broadcast changes no state.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61989$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio61989 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
       Radio61989 radio = this.radio;
    }
}

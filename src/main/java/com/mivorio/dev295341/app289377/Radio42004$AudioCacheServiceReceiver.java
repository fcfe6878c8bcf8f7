/*
 * Broadcast receiver that holds a radio activity reference in a package-visible field and takes no
 * action on any intent.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42004$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio42004 radio;
	
   @Override
   public void onReceive(Context context, Intent intent) {
   }
}

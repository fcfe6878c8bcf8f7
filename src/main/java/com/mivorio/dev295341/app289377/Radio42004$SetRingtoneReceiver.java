/*
 * Broadcast receiver registered for the ringtone service's RINGTONE_SET and ERROR actions. It
 * tells the two apart by action string and takes no further step in either branch.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42004$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio42004 radio;

    public Radio42004$SetRingtoneReceiver(Radio42004 radio) {
       super();
       this.radio = radio;
    }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}

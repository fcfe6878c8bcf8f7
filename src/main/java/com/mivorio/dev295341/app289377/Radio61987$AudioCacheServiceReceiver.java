/*
 * Broadcast receiver tied to a Radio61987 through its radio field. Its onReceive reads that field
 * and leaves the activity and the intent untouched.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61987$AudioCacheServiceReceiver extends BroadcastReceiver {

   /**
    * The Radio61987 instance this receiver works with.
    */
   Radio61987 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio61987 activity = this.radio;
    }
}

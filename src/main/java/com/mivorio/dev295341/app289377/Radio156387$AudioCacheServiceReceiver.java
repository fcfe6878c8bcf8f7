/*
 * Receives broadcasts for the radio activity but takes no action on any intent it is given.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156387$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio156387 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

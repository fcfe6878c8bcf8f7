/*
 * A broadcast receiver that holds a Radio61979 reference and does nothing with any broadcast it
 * receives.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
    
    Radio61979 radio;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to do
    }

}

package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a reference to the activity, but reacts to no broadcast.
 */
public class Radio156394$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio156394 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen
    }

}

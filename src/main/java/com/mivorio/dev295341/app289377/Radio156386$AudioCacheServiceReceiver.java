/*
 * Broadcast receiver holding a Radio156386 field whose onReceive does nothing with any intent it
 * gets.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156386$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio156386 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

/*
 * Broadcast receiver that, on each broadcast, only copies its Radio61995 activity field into a
 * local.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61995$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio61995 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio61995 activity = this.activity;
    }
}

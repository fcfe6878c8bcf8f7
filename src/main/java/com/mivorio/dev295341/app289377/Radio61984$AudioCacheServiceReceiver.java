/*
 * Broadcast receiver that holds a package-visible Radio61984 reference; it has no constructor
 * argument, so that field stays null unless package code assigns it.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61984$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio61984 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio61984 localActivity = activity;
    }

}

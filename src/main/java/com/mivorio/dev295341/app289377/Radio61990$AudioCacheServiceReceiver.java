/*
 * Broadcast receiver tied to the radio activity through its field; onReceive only copies that
 * field into a local and changes nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for AudioCacheService broadcasts. */
public class Radio61990$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio61990 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio61990 activity = this.activity;
    }
}

/*
 * Broadcast receiver the activity registers in onStart and drops in onStop for the ringtone
 * service's RINGTONE_SET and ERROR actions; it keeps the activity given to its constructor, and
 * its handler changes no state for either action.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61984$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio61984 activity;

    public Radio61984$SetRingtoneReceiver(Radio61984 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // No action is taken for these broadcasts.
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

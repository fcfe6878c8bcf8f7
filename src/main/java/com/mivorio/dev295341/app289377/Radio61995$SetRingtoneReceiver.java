/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for Radio61995; both
 * branches match their action and change nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio61995$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio61995 activity;

    public Radio61995$SetRingtoneReceiver(Radio61995 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

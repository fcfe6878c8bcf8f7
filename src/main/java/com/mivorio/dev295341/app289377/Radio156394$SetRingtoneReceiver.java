/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; both actions are recognised, but neither changes anything on this screen.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156394$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Kept for the activity that registers this receiver in onStart; onReceive does not read it.
     */
    final Radio156394 activity;

    public Radio156394$SetRingtoneReceiver(Radio156394 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}

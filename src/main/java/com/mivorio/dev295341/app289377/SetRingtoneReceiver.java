/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio61979
 * activity, which registers it in onStart and unregisters it in onStop; every action it receives
 * is handled by doing nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio61979 radio;

    public SetRingtoneReceiver(Radio61979 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
            // Do nothing
        }
    }

}

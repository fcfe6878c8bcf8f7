/*
 * Listens for the set-ringtone service's success and error broadcasts while the radio activity is
 * started. Both branches are empty, so neither result changes the screen.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156387$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio156387 activity;
    
    public Radio156387$SetRingtoneReceiver(Radio156387 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

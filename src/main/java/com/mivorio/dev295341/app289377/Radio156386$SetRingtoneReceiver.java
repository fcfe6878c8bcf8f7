/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio156386 screen,
 * which registers it in onStart and unregisters it in onStop; both branches are empty, so no
 * broadcast changes the screen.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio156386$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio156386 radio;

    public Radio156386$SetRingtoneReceiver(Radio156386 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}

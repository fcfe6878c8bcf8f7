package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages from the set ringtone service.
 */
public class Radio61982$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio61982 radio;

    public Radio61982$SetRingtoneReceiver(Radio61982 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final String action = intent.getAction();

        // The receiver matches the two actions onStart registers it for, and neither one changes
        // the activity.
        if ("com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action)) {

            // Nothing to show when the ringtone is set

        } else if ("com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action)) {

            // Nothing to show on errors either
        }
    }

}

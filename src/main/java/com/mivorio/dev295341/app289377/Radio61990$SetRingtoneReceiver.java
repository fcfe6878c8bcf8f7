/*
 * Receives SetRingtoneService's result broadcasts for the radio activity; the handler compares the
 * action with RINGTONE_SET and ERROR but acts on neither.
 */
package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the results of SetRingtoneService. */
public class Radio61990$SetRingtoneReceiver extends BroadcastReceiver
{
    // Parent activity instance
    final Radio61990 activity;

    public Radio61990$SetRingtoneReceiver(Radio61990 a)
    {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // The ERROR comparison's result is discarded, so neither outcome shows anything to the
        // user.
        if (!"com.mivorio.dev295341.app289377.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev295341.app289377.SetRingtoneService.ERROR".equals(action);
        }
    }
}

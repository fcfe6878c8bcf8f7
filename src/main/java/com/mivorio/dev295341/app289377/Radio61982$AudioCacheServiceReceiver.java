package com.mivorio.dev295341.app289377;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.  This activity doesn't act on them.
 */
public class Radio61982$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * No constructor is declared, so this field stays null.
     */
    Radio61982 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}

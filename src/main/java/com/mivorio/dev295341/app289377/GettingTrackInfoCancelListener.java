/*
 * Cancelling a Radio61990 progress dialog cancels that screen's trackInfoTask, stops its info
 * loading, clears its track info and removes dialog 3. The screen passed to the constructor is the
 * only state it keeps.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61990's "getting track info" progress dialog cancels the running load.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener
{
    final Radio61990 radio;

    GettingTrackInfoCancelListener(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // Cancels the load with interruption, then closes dialog 3. Does nothing if no task
        // exists.
        if (radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}

/*
 * When its dialog is cancelled, cancels a running trackInfoTask with interruption allowed, ends
 * loading, resets track info and removes dialog 3. If there is no task, it does nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TaskCancelListener2 implements DialogInterface.OnCancelListener
{
    final Radio61995 radio;

    TaskCancelListener2(final Radio61995 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        if (this.radio.trackInfoTask != null)
        {
            this.radio.trackInfoTask.cancel(true);
            this.radio.stopInfoLoading();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(3);
        }
    }
}

/*
 * Ties cancelling Radio61996's dialog 3 to pendingTask. The task is cancelled, loading stops, the
 * track-info fields are reset and the dialog is removed, in that order.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancels the pending track info task when the progress dialog 3 is cancelled.
 */
final class Radio61996ProgressCancelListener implements DialogInterface.OnCancelListener
{
    final Radio61996 radio;

    Radio61996ProgressCancelListener(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // With no pending task, cancelling changes nothing.
        if (this.radio.pendingTask != null)
        {
            // pendingTask is not cleared, so a second cancel repeats the same steps.
            this.radio.pendingTask.cancel(true);
            this.radio.stopInfoLoading();
            this.radio.resetTrackInfo();
            this.radio.removeDialog(3);
        }
    }
}

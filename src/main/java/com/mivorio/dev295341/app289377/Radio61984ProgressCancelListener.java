/*
 * Cancel listener for Radio61984's progress dialog that cancels infoTask and clears loading state,
 * track info and dialog 3 when a task exists.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Stops the running track info task of Radio61984 when the progress dialog is cancelled.
 */
final class Radio61984ProgressCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Activity whose infoTask is read at cancel time, so the task current at that moment is the
     * one stopped.
     */
    final Radio61984 radio;

    Radio61984ProgressCancelListener(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no info task, cancelling changes nothing.
        if (radio.infoTask != null) {
            // true lets a running task's thread be interrupted. Load state, track info and dialog 3
            // are cleared after.
            radio.infoTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}

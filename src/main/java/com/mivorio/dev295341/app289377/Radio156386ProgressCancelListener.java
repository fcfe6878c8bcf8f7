/*
 * Cancels Radio156386's infoTask when the user backs out of the progress dialog, then stops the
 * loading state, resets track info fields and removes dialog 3.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Stops the running track info task when the progress dialog is cancelled.
 */
final class Radio156386ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio156386 radio;

    Radio156386ProgressCancelListener(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no info task, cancelling changes nothing.
        if (radio.infoTask != null) {
            // true lets a running task's thread be interrupted. Load state, track info and
            // dialog 3 are cleared after.
            radio.infoTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            // removeDialog drops the cached instance, so the next showDialog(3) creates a fresh
            // progress dialog.
            radio.removeDialog(3);
        }
    }
}

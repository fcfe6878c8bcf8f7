/*
 * Cancelling a Radio156387 progress dialog cancels that screen's backgroundTask, stops its info
 * loading, resets its track info and removes dialog 3. The listener keeps only the screen
 * reference given at construction.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Stops the running track info task when the progress dialog is cancelled.
 */
final class GettingInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio156387 radio;

    GettingInfoCancelListener(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a task exists. cancel(true) may interrupt its thread, and dialog 3 is
        // then removed.
        if (radio.backgroundTask != null) {
            radio.backgroundTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}

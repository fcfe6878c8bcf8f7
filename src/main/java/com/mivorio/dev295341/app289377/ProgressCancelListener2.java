/*
 * Reacts to the user cancelling Radio61987's lookup progress dialog: cancels its metadataTask,
 * then stops the loading state and resets the track info fields.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancels the running track-info lookup when the progress dialog 3 is cancelled.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio61987 radio;

    ProgressCancelListener2(Radio61987 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a lookup task exists. cancel(true) may interrupt its thread, and dialog 3
        // is then removed.
        if (radio.metadataTask != null) {
            radio.metadataTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            // removeDialog discards the managed dialog instance, so a later showDialog(3)
            // recreates it.
            radio.removeDialog(3);
        }
    }
}

/*
 * Cancel listener for Radio61982's progress dialog that stops trackInfoTask and then clears
 * loading state, track info and dialog 3.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61982's "getting track info" dialog cancels the running info task.
 */
final class Radio61982TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    final Radio61982 radio;

    Radio61982TrackInfoProgressCancelListener(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancels the lookup with interruption, then closes dialog 3. Does nothing if no task
        // exists.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.stopInfoLoading();
            // Resetting after the cancel clears anything the task had filled; removeDialog(3)
            // makes a later showDialog(3) build the dialog afresh.
            radio.resetTrackInfo();
            radio.removeDialog(3);
        }
    }
}

/*
 * When dialog 3 is cancelled, it stops the running trackInfoLoadTask and undoes the loading state:
 * it stops loading, resets track info and removes the dialog.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61989's "getting track info" dialog cancels the running info task.
 */
final class Radio61989TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Radio61989 radio;

    Radio61989TrackInfoProgressCancelListener(Radio61989 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancels the lookup with interruption, then closes dialog 3. Does nothing if no task
        // exists.
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.stopInfoLoading();
            radio.resetTrackInfo();
            // removeDialog drops the managed dialog, so a later showDialog(3) builds a fresh one.
            radio.removeDialog(3);
        }
    }
}

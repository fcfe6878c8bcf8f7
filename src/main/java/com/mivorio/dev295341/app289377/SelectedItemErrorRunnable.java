/*
 * Runnable that removes Radio61989's progress dialog 3 and then shows a long toast with
 * R.string.unable_to_get_track_info on that activity.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * No item was pending when Radio61989's progress dialog opened: the dialog is removed and a toast
 * says the track info could not be had.
 */
final class SelectedItemErrorRunnable implements Runnable {
    final Radio61989 radio;

    SelectedItemErrorRunnable(Radio61989 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

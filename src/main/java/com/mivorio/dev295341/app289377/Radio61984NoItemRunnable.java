/*
 * Removes Radio61984's dialog 3 and shows a long toast; no track info field or flag changes.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * There is no item to describe on Radio61984: the progress dialog goes and a toast says so.
 */
final class Radio61984NoItemRunnable implements Runnable {
    /**
     * Activity that owns dialog 3 and supplies the toast's context.
     */
    final Radio61984 radio;

    Radio61984NoItemRunnable(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Unlike the error runnable, no track info dialog opens here, only a long toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

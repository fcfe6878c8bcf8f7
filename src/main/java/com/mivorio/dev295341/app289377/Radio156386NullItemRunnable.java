/*
 * Ends a track info request on Radio156386 by removing progress dialog 3 and showing an error
 * toast.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Something went wrong while getting the track info, so the progress dialog goes and only a toast
 * is shown.
 */
final class Radio156386NullItemRunnable implements Runnable {
    final Radio156386 radio;

    Radio156386NullItemRunnable(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void run() {
        // Unlike the error runnable, no track info dialog opens here, only a long toast.
        radio.removeDialog(3);
        // The activity is the toast's context; the message comes from a string resource.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes Radio156387's progress dialog 3 and shows a long toast instead of any track info.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * No item was pending for the track info, so the progress dialog closes and a toast tells so.
 */
final class Radio156387TrackInfoToast implements Runnable {
    final Radio156387 radio;

    Radio156387TrackInfoToast(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Unlike the error runnable, no track info dialog opens here, only a long toast.
        radio.removeDialog(3);
        // Uses the activity as context and a string resource for the message.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

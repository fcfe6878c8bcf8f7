/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Radio156394 radio;

    UnableToGetInfoRunnable(Radio156394 radioArg) {
        radio = radioArg;
    }
    
    @Override
    public final void run() {
        radio.removeDialog(3);

        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

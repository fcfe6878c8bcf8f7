/*
 * Removes dialog 3 and shows a toast saying track info could not be loaded; the literal 1 passed
 * as duration equals Toast.LENGTH_LONG.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
            final Radio61988 radio;

            @Override
            public final void run()
            {
                radio.removeDialog(3);
                Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
            }

            TrackInfoToastRunnable(Radio61988 radio61988)
            {
                radio = radio61988;
            }
}

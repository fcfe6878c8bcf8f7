/*
 * Ends a failed track-info request for Radio61990 by removing dialog 3 and showing
 * unable_to_get_track_info as a long toast, leaving all track-info fields as they were.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Something went wrong while getting Radio61990's track info, so the progress dialog closes and
 * a toast says so.
 */
final class Radio61990MissingTrackInfoRunnable implements Runnable
{
    final Radio61990 radio;

    Radio61990MissingTrackInfoRunnable(Radio61990 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Unlike the error runnable, no track info dialog opens here, only a long toast.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes Radio61996's dialog 3 and shows a long toast with the unable_to_get_track_info string.
 * No track-info field, flag or analytics event is touched.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * No item was pending when the progress dialog opened: the dialog is removed and a toast says the
 * track info could not be had.
 */
final class Radio61996MissingItemRunnable implements Runnable
{
    final Radio61996 radio;

    Radio61996MissingItemRunnable(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void run()
    {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched. The Toast is
 * created in run, so it has to execute on a thread with a Looper, such as the UI thread.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

final class UnableToastRunnable implements Runnable
{
    final Radio61995 radio;

    UnableToastRunnable(final Radio61995 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void run()
    {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

/*
 * Closes dialog 3 and shows a toast saying track info is unavailable, with duration 1, which is
 * Toast.LENGTH_LONG.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

final class UnableInfoToastRunnable
  implements Runnable
{
  final Radio61979 radio;

  UnableInfoToastRunnable(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void run()
  {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
  }
}

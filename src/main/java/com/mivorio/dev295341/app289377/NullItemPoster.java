/*
 * Runs on a Radio61981 screen when it has no item to load. It removes progress dialog 3 and shows
 * unable_to_get_track_info as a long toast, using the screen as the context.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * There is no item to get track info for, so the progress dialog goes and a toast says so.
 */
final class NullItemPoster implements Runnable
{
  final Radio61981 radio;

  NullItemPoster(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void run()
  {
    // Unlike the error poster, no track info dialog opens here, only a long toast.
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}

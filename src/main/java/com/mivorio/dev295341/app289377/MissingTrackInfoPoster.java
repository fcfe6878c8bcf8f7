/*
 * Runs on a Radio61985 screen when there is no item to load. It removes progress dialog 3 and
 * shows the unable_to_get_track_info string as a long toast, with the screen serving as both
 * dialog owner and toast context.
 */
package com.mivorio.dev295341.app289377;

import android.widget.Toast;

/**
 * Radio61985 had no item to get track info for, so it closes the progress dialog and shows a
 * toast.
 */
final class MissingTrackInfoPoster implements Runnable
{
  final Radio61985 radio;

  MissingTrackInfoPoster(Radio61985 radio)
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

/*
 * Sets a Radio61981 screen's showingTrackInfo to false for any button. InfoCancelListener2 does
 * the same when the dialog is cancelled.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on any button press of the track info dialog.
 */
final class InfoOkListener implements DialogInterface.OnClickListener
{
  final Radio61981 radio;

  InfoOkListener(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}

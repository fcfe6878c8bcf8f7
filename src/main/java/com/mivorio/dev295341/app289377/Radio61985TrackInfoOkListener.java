/*
 * Click listener that sets Radio61985's showingTrackInfo to false for any button; the dialog and
 * which arguments are not read.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * OK on Radio61985's track info dialog clears showingTrackInfo, the same as cancelling it.
 */
final class Radio61985TrackInfoOkListener implements DialogInterface.OnClickListener
{
  final Radio61985 radio;

  Radio61985TrackInfoOkListener(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}

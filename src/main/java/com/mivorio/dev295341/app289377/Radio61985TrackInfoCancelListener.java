/*
 * Cancel listener that sets Radio61985's showingTrackInfo to false; TrackInfoPoster and
 * TrackInfoErrorPoster set it true before showing dialog 2.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61985's track info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio61985TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
  final Radio61985 radio;

  Radio61985TrackInfoCancelListener(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}

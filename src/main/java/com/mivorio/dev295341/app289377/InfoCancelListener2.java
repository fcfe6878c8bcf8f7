/*
 * Sets a Radio61981 screen's showingTrackInfo to false when its dialog is cancelled.
 * InfoOkListener does the same for button presses.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the track info dialog is cancelled.
 */
final class InfoCancelListener2 implements DialogInterface.OnCancelListener
{
  final Radio61981 radio;

  InfoCancelListener2(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}

/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class InfoCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio61979 radio;

  InfoCancelListener(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    radio.showingTrackInfo = false;
  }
}

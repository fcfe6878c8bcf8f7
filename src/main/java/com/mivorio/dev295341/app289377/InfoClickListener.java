/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked, whatever
 * the which value.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class InfoClickListener
  implements DialogInterface.OnClickListener
{
  final Radio61979 radio;

  InfoClickListener(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    radio.showingTrackInfo = false;
  }
}

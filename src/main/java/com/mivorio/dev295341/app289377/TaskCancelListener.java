/*
 * When the dialog is cancelled, it cancels any running track-info task and clears load state,
 * track info and dialog 3. With no task, it does nothing.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

final class TaskCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio61979 radio;

  TaskCancelListener(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (radio.trackInfoTask != null)
    {
      radio.trackInfoTask.cancel(true);
      radio.clearLoadState();
      radio.resetTrackInfo();
      radio.removeDialog(3);
    }
  }
}

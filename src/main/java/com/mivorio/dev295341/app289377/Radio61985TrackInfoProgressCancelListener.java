/*
 * Cancel listener for Radio61985's progress dialog that cancels infoTask and then clears loading
 * state, track info and dialog 3 when a task exists.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Cancelling Radio61985's "getting track info" dialog cancels the running info task.
 */
final class Radio61985TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
  /**
   * Activity whose infoTask is read at cancel time.
   */
  final Radio61985 radio;

  Radio61985TrackInfoProgressCancelListener(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // With no info task, cancelling changes nothing.
    if (radio.infoTask != null)
    {
      // true lets a running task's thread be interrupted. Load state, track info and dialog 3 are
      // cleared after.
      radio.infoTask.cancel(true);
      radio.stopInfoLoading();
      radio.resetTrackInfo();
      // removeDialog drops the dialog, so a later showDialog(3) builds it afresh.
      radio.removeDialog(3);
    }
  }
}

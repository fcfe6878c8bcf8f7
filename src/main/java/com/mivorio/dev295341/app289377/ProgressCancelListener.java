/*
 * Handles cancellation of Radio61981's progress dialog by cancelling its infoTask and undoing the
 * loading state around it.
 */
package com.mivorio.dev295341.app289377;

import android.content.DialogInterface;

/**
 * Stops the running track info task when the progress dialog is cancelled.
 */
final class ProgressCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio61981 radio;

  ProgressCancelListener(Radio61981 r)
  {
    this.radio = r;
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
      radio.clearLoadState();
      radio.resetTrackInfo();
      // Removing rather than dismissing drops the managed dialog 3, so the next showDialog(3)
      // builds it anew.
      radio.removeDialog(3);
    }
  }
}

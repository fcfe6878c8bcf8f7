/*
 * Uses hasPendingRefresh as a blink phase: true shows the view, false hides it, and each run flips
 * the flag. It does not repost itself. With a null view, nothing changes, not even the flag.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

// Toggles the visibility of the time display on each run
final class Radio61981VisibilityToggleRunnable
  implements Runnable
{
  final Radio61981 radio;

  Radio61981VisibilityToggleRunnable(Radio61981 r)
  {
    this.radio = r;
  }

  @Override
  public final void run()
  {
    if (radio.currentTimeView != null)
    {
      if (radio.hasPendingRefresh)
        radio.currentTimeView.setVisibility(View.VISIBLE);
      else
        radio.currentTimeView.setVisibility(View.INVISIBLE);
      radio.hasPendingRefresh = (!radio.hasPendingRefresh);
    }
  }
}

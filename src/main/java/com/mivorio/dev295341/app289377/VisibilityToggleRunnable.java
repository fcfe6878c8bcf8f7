/*
 * Uses othersPause as a blink phase: true shows the view, false hides it, and each run flips the
 * flag. It never reposts itself. A null view leaves both the view and the flag unchanged.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

// Toggles the visibility of the time display on each run
final class VisibilityToggleRunnable
  implements Runnable
{
  final Radio61979 radio;

  VisibilityToggleRunnable(Radio61979 r)
  {
    this.radio = r;
  }

  @Override
  public final void run()
  {
    if (radio.timeCurrentView != null)
    {
      if (radio.othersPause)
        radio.timeCurrentView.setVisibility(View.VISIBLE);
      else
        radio.timeCurrentView.setVisibility(View.INVISIBLE);
      radio.othersPause = (!radio.othersPause);
    }
  }
}

/*
 * Blink step that toggles Radio61985's timeCurrent view, with pendingFlag carrying the phase from
 * one run to the next.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Blinks Radio61985's time position while paused: each run shows or hides it.
 */
final class ControlsListener implements Runnable
{
  final Radio61985 radio;

  ControlsListener(Radio61985 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    // A null view skips the run entirely and leaves pendingFlag unchanged.
    if (radio.timeCurrent != null)
    {
      // Each run shows or hides the time and flips the flag, so repeated runs blink.
      if (radio.pendingFlag)
        radio.timeCurrent.setVisibility(View.VISIBLE);
      else
        radio.timeCurrent.setVisibility(View.INVISIBLE);

      radio.pendingFlag = !radio.pendingFlag;
    }
  }
}

/*
 * Keeps no state of its own, because the phase lives in radio.unusedFlag. Whatever sets that flag
 * decides whether the next run shows or hides the view.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips timeCurrentView between visible and invisible, using unusedFlag as the phase.
 */
final class BlinkRunnable22 implements Runnable
{
    final Radio61996 radio;

    BlinkRunnable22(final Radio61996 radio)
    {
        this.radio = radio;
    }

    @Override
    public void run()
    {
        // Without a time view the phase flag is not flipped, so blinking resumes in the same phase
        // once the view exists.
        if (this.radio.timeCurrentView != null)
        {
            if (this.radio.unusedFlag)
            {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.radio.unusedFlag = !this.radio.unusedFlag;
        }
    }
}

/*
 * Toggles radio.currentTimeView between visible and invisible on each run, with
 * radio.optionsEnabled as the phase. If the flag is true the view is shown, and the flip then
 * makes the next run hide it.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class BlinkRunnable3 implements Runnable
{
    final Radio61995 radio;

    BlinkRunnable3(final Radio61995 radio2)
    {
        this.radio = radio2;
    }

    @Override
    public void run()
    {
        // With no view present, the phase flag is left unchanged.
        if (this.radio.currentTimeView != null)
        {
            if (this.radio.optionsEnabled)
            {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.radio.optionsEnabled = !this.radio.optionsEnabled;
        }
    }
}

package com.mivorio.dev295341.app289377;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
    final Radio61989 radio;

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            // Each run flips between VISIBLE and INVISIBLE using sharing as the toggle.
            // INVISIBLE keeps the view's layout space.
            if(radio.sharing)
            {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else
            {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.sharing = !radio.sharing;
        }
    }

    BlinkRunnableAlt(Radio61989 radio61989)
    {
        radio = radio61989;
    }
}

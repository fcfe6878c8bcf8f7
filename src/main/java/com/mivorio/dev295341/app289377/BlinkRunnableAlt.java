package com.mivorio.dev295341.app289377;

final class BlinkRunnableAlt implements Runnable {
    final Radio61989 radio;

    @Override
    public final void run()
    {
        if(radio.currentTimeView != null)
        {
            // Each run flips between VISIBLE (0) and INVISIBLE (4) using sharing as the toggle.
            // INVISIBLE keeps the view's layout space.
            if(radio.sharing)
            {
                radio.currentTimeView.setVisibility(0);
            } else
            {
                radio.currentTimeView.setVisibility(4);
            }
            radio.sharing = !radio.sharing;
        }
    }

    BlinkRunnableAlt(Radio61989 radio61989)
    {
        radio = radio61989;
    }
}

package com.mivorio.dev295341.app289377;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Radio61988 radio;

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Each run flips between VISIBLE and INVISIBLE. INVISIBLE keeps the view's
            // layout space, so the layout does not shift.
            if (radio.autoPlayPending)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.autoPlayPending = !radio.autoPlayPending;
        }
    }

    BlinkRunnable2(Radio61988 radio1) {
        radio = radio1;
    }
}

package com.mivorio.dev295341.app289377;

final class BlinkRunnable2 implements Runnable {
    final Radio61988 radio;

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Each run flips between VISIBLE (0) and INVISIBLE (4). INVISIBLE keeps the view's
            // layout space, so the layout does not shift.
            if (radio.autoPlayPending)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            radio.autoPlayPending = !radio.autoPlayPending;
        }
    }

    BlinkRunnable2(Radio61988 radio1) {
        radio = radio1;
    }
}

/*
 * Blinks Radio156387's current-time view, with the pending flag as its phase. True makes the view
 * visible, and the flag then inverts.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. Nothing happens while the
 * view is null.
 */
final class TimeTickListener implements Runnable {
    /**
     * Screen whose currentTimeView and pending fields this runnable reads and writes. Scheduling
     * is left to the caller.
     */
    final Radio156387 radio;

    TimeTickListener(Radio156387 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.pending) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipped after applying, so the next run shows the opposite state.
            radio.pending = !radio.pending;
        }
    }
}

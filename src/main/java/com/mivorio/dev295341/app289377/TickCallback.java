/*
 * Toggles Radio61992's current-time view each time it runs. The actionPending field is the blink
 * phase: it is read to pick the visibility and then inverted.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Blinks the time display of Radio61992 while it is paused: each run flips the view between
 * VISIBLE and INVISIBLE.
 */
final class TickCallback implements Runnable {
    /**
     * Screen whose currentTimeView and actionPending this runnable reads and writes. Nothing here
     * re-posts the runnable, so the blink rate depends on whoever schedules it.
     */
    final Radio61992 radio;

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // Each run flips between VISIBLE and INVISIBLE. INVISIBLE keeps the view's
            // layout space, so the layout does not shift.
            if (radio.actionPending)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            radio.actionPending = !radio.actionPending;
        }
    }

    TickCallback(Radio61992 radio1) {
        radio = radio1;
    }
}

/*
 * Toggles Radio61984's currentTimeView between VISIBLE and INVISIBLE on each run, using
 * updatePending as the phase; it never re-posts itself.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Blinks the time display of Radio61984 while it is paused: each run flips the view between
 * VISIBLE and INVISIBLE.
 */
final class Radio61984ProgressTimerCallback implements Runnable {
    final Radio61984 radio;

    Radio61984ProgressTimerCallback(Radio61984 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // INVISIBLE keeps the view's layout space, so the header does not shift.
            if (radio.updatePending) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Example: with updatePending false the view is hidden and the flag becomes true, so
            // the next run shows it again.
            radio.updatePending = !radio.updatePending;
        }
    }
}

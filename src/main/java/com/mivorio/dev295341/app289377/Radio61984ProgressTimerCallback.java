package com.mivorio.dev295341.app289377;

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
                radio.currentTimeView.setVisibility(0);
            }
            else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.updatePending = !radio.updatePending;
        }
    }
}

/*
 * Toggles Radio61982's currentTimeView on each run. The showingDialog flag is the blink phase:
 * true shows the view, and the flag then inverts.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Blinks Radio61982's time display while paused: each run flips it between visible and invisible.
 */
final class TimeBlinkListener implements Runnable {

    final Radio61982 radio;

    TimeBlinkListener(final Radio61982 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            // INVISIBLE keeps the view's layout space, so the layout does not shift.
            if (radio.showingDialog)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Inverted after applying, so runs alternate. A null view leaves the flag unchanged.
            radio.showingDialog = !radio.showingDialog;
        }
    }
}

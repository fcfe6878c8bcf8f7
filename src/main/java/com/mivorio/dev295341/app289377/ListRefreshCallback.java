/*
 * Makes a Radio61987 screen's current-time view blink. Each run shows or hides the view according
 * to loadRequested and then inverts the flag, so posting it repeatedly alternates the two states.
 * The screen owns both fields; this runnable only reads and writes them.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. Nothing happens while the
 * view is null.
 */
final class ListRefreshCallback implements Runnable {
    final Radio61987 radio;

    ListRefreshCallback(Radio61987 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.loadRequested) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            // Flipped after applying, so the next run shows the opposite state.
            radio.loadRequested = !radio.loadRequested;
        }
    }
}

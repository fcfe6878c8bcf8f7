/*
 * Toggles Radio156386's current-time view once per run, driven by the shared pendingUpdate flag;
 * posting it repeatedly makes the time display blink.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible. Nothing happens while the
 * view is null.
 */
final class ProgressCallback implements Runnable {
    final Radio156386 radio;

    ProgressCallback(Radio156386 radioArg) {
        radio = radioArg;
    }

    @Override
    public final void run() {
        if (radio.timeCurrent != null) {
            // pendingUpdate being true means this run shows the view.
            if (radio.pendingUpdate) {
                radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrent.setVisibility(View.INVISIBLE);
            }

            // Flipped after applying, so the next run shows the opposite state.
            radio.pendingUpdate = !radio.pendingUpdate;
        }
    }
}

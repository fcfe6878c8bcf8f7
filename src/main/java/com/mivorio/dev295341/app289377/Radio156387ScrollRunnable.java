/*
 * Moves a given ScrollView to Radio156387's saved trackInfoScrollY.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's saved scroll position.
 */
final class Radio156387ScrollRunnable implements Runnable {
    final Radio156387 radio;
    /**
     * The view is fixed at construction; the offset is read from the activity each time run
     * executes.
     */
    final ScrollView scrollView;

    Radio156387ScrollRunnable(Radio156387 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; the horizontal one is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

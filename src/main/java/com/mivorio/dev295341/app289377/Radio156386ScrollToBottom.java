/*
 * Moves the given ScrollView to Radio156386's saved trackInfoScrollY.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class Radio156386ScrollToBottom implements Runnable {
    final Radio156386 radio;
    final ScrollView scrollView;

    Radio156386ScrollToBottom(Radio156386 radioArg, ScrollView scrollView) {
        radio = radioArg;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; horizontal scroll is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

/*
 * Scrolls the given ScrollView to Radio61989's trackInfoScrollY. The offset is read at the moment
 * the runnable runs, so that value is the one applied.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores Radio61989's track info scroll position once the description has been laid out.
 */
final class Radio61989ScrollRestoreRunnable implements Runnable {
    final Radio61989 radio;
    final ScrollView scrollView;

    Radio61989ScrollRestoreRunnable(Radio61989 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; the horizontal one is always 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

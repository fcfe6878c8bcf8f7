/*
 * Scrolls the given ScrollView to the scrollY value Radio61984 holds when the runnable runs, not
 * when it is built.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the scroll position of the Radio61984 track info dialog.
 */
final class Radio61984ScrollToEndRunnable implements Runnable {
    final Radio61984 radio;
    /**
     * Scroll view of the track info dialog, fixed at construction.
     */
    final ScrollView scrollView;

    Radio61984ScrollToEndRunnable(Radio61984 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical position is restored; horizontal scroll is always reset to 0.
        scrollView.scrollTo(0, radio.scrollY);
    }
}

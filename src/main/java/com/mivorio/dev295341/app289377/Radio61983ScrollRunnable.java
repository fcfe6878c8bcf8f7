/*
 * Scrolls the given ScrollView to Radio61983's trackInfoScrollY, reading the field when it runs
 * rather than when it is built.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset on a Radio61983 screen once it is laid out.
 */
final class Radio61983ScrollRunnable implements Runnable {
    final Radio61983 radio;
    /**
     * The dialog's scroll view, fixed at construction.
     */
    final ScrollView scrollView;
    
    Radio61983ScrollRunnable(Radio61983 radioArg, ScrollView scrollViewArg) {
        radio = radioArg; scrollView = scrollViewArg;
    }
    
    @Override
    public final void run() {
        // Restores the vertical offset saved in trackInfoScrollY; the horizontal offset is always
        // reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

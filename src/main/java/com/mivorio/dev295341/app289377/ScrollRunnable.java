/*
 * Scrolls the given scroll view to the saved vertical offset trackInfoScrollY and resets the
 * horizontal offset to 0.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio156394 radio;
    final ScrollView scrollView;
    
    ScrollRunnable(Radio156394 radioArg, ScrollView scrollViewArg) {
        radio = radioArg; scrollView = scrollViewArg;
    }
    
    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

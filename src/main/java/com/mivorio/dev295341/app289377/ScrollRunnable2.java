/*
 * Scrolls the given ScrollView back to trackInfoScrollY on the screen, reading the offset when the
 * runnable runs, not when it is built.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
            final Radio61988 radio;
            final ScrollView scrollView;

            @Override
            public final void run()
            {
                scrollView.scrollTo(0, radio.trackInfoScrollY);
            }

            ScrollRunnable2(Radio61988 radio61988, ScrollView scrollview)
            {
                radio = radio61988;
                scrollView = scrollview;
            }
}

/*
 * Scrolls the given ScrollView to Radio61990's trackInfoScrollY, reading the offset when the
 * runnable runs rather than when it is built.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Radio61990's track info dialog.
 */
final class Radio61990TrackInfoScrollRunnable implements Runnable
{
    final Radio61990 radio;
    /**
     * The view to scroll, fixed for the runnable's lifetime.
     */
    final ScrollView scrollView;

    Radio61990TrackInfoScrollRunnable(Radio61990 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // Only the vertical position is restored; horizontal scroll is always reset to 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}

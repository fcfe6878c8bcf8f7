/*
 * Applies Radio61996's trackInfoScrollY to the ScrollView passed in. The field is read when run
 * executes, not when the runnable is built, so the latest saved offset wins.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll position once the description has been laid out.
 */
final class Radio61996ScrollRestoreRunnable implements Runnable
{
    final Radio61996 radio;
    final ScrollView scrollView;

    Radio61996ScrollRestoreRunnable(final Radio61996 radio, final ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run()
    {
        // Only the vertical position is restored; the horizontal one is always 0.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}

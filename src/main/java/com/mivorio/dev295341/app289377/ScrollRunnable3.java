/*
 * Scrolls view to radio.trackInfoScrollY with x at 0. Because the field is read when run rather
 * than when built, its latest value is used.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable
{
    final Radio61995 radio;
    final ScrollView view;

    ScrollRunnable3(final Radio61995 radio, final ScrollView view)
    {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run()
    {
        this.view.scrollTo(0, this.radio.trackInfoScrollY);
    }
}

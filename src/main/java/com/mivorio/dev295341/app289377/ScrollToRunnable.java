/*
 * Scrolls the given view to x 0 and the saved trackInfoScrollY. The offset is read at run time,
 * not at construction, so its latest value is used.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

final class ScrollToRunnable
  implements Runnable
{
  final Radio61979 radio;
  final ScrollView scrollView;

  ScrollToRunnable(Radio61979 r, ScrollView sv)
  {
    this.radio = r;
    this.scrollView = sv;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}

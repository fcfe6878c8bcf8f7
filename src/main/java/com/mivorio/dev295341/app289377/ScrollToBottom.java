/*
 * Runnable that scrolls the given ScrollView to the vertical offset Radio61981 holds in
 * trackInfoScrollY, read when run rather than when constructed.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class ScrollToBottom implements Runnable
{
  final Radio61981 radio;
  final ScrollView scrollView;

  ScrollToBottom(Radio61981 r, ScrollView scrollView)
  {
    this.radio = r;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    // Only the vertical position is restored; horizontal scroll is always reset to 0.
    this.scrollView.scrollTo(0, radio.trackInfoScrollY);
  }
}

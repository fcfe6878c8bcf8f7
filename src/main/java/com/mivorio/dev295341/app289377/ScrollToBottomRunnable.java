/*
 * Runnable that scrolls the given ScrollView to the vertical offset Radio61992 holds in
 * trackInfoScrollY, read when run rather than when constructed.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

// Restores the track info scroll position of Radio61992
final class ScrollToBottomRunnable implements Runnable
{
	final Radio61992 radio;
	final ScrollView scrollView;

	ScrollToBottomRunnable(Radio61992 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run()
	{
		// Only the vertical position is restored; horizontal scroll is always reset to 0.
		this.scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}

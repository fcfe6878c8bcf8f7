/*
 * Runnable that scrolls the given ScrollView to the vertical offset Radio156391 holds in
 * trackInfoScrollY, read when run rather than when constructed.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the track info scroll position.
 */
final class ScrollPositionRestorer implements Runnable
{
	final Radio156391 radio;
	final ScrollView scrollView;

	ScrollPositionRestorer(Radio156391 radio, ScrollView scrollView)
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

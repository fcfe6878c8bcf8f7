/*
 * Runnable that scrolls the given ScrollView to the vertical offset Radio61997 holds in
 * trackInfoScrollY, read when run rather than when constructed.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Radio61997's track info dialog.
 */
final class Radio61997ScrollRestoreRunnable implements Runnable {
	final Radio61997 radio;
	final ScrollView scrollView;

	Radio61997ScrollRestoreRunnable(Radio61997 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical position is restored; horizontal scroll is always reset to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}

/*
 * When run, scrolls the given view to x 0 and to the saved vertical offset radio.trackInfoScrollY.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Radio42004 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable(Radio42004 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}

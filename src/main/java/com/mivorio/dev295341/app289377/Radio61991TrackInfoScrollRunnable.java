/*
 * Re-applies the saved vertical offset trackInfoScrollY to the given ScrollView. The field is read
 * when run executes, so the value current at that moment is used.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Radio61991's track info dialog.
 */
final class Radio61991TrackInfoScrollRunnable implements Runnable {
	final Radio61991 radio;
	final ScrollView scrollView;

	Radio61991TrackInfoScrollRunnable(Radio61991 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Only the vertical position is restored; horizontal scroll is always reset to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}

/*
 * Holds a ScrollView and applies Radio61994's scrollY to it when run. The field is read at run
 * time, so the latest saved offset is used, not the one at construction.
 */
package com.mivorio.dev295341.app289377;

import android.widget.ScrollView;

/**
 * Scrolls Radio61994's track info dialog back to the saved offset once it is laid out.
 */
final class Radio61994ScrollRunnable implements Runnable {

	final Radio61994 radio;
	final ScrollView scrollView;

	Radio61994ScrollRunnable(Radio61994 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// Restores the vertical offset saved in scrollY; the horizontal offset is always reset
		// to 0.
		scrollView.scrollTo(0, radio.scrollY);
	}
}

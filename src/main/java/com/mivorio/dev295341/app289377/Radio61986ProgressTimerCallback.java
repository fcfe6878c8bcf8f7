/*
 * Toggles the visibility of timeCurrentView each time it runs, using the activity's transitioning
 * flag as the toggle state, so repeated runs alternate the view between shown and hidden.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips Radio61986's current-time view between visible and invisible. Nothing happens
 * while the view is null.
 */
final class Radio61986ProgressTimerCallback implements Runnable {
	final Radio61986 radio;

	Radio61986ProgressTimerCallback(Radio61986 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			// true shows the view and false hides it. For example, starting from false, three runs
			// give invisible, visible, invisible.
			if (radio.transitioning) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipped after applying, so the next run shows the opposite state.
			radio.transitioning = !radio.transitioning;
		}
	}
}

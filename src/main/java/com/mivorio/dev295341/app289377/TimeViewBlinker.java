/*
 * Blinks Radio61994's time view using serviceStarted as the phase flag, which is read to pick the
 * visibility and then inverted.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips Radio61994's current-time view between visible and invisible. Nothing happens
 * while the view is null.
 */
final class TimeViewBlinker implements Runnable {

	/**
	 * Screen owning timeCurrentView and serviceStarted. No rescheduling happens here.
	 */
	final Radio61994 radio;

	TimeViewBlinker(Radio61994 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.serviceStarted) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipped after applying, so the next run shows the opposite state.
			radio.serviceStarted = !radio.serviceStarted;
		}
	}
}

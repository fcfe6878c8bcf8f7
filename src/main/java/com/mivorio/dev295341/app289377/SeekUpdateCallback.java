/*
 * Runnable that toggles Radio61991's time view. Each run applies the current dialogEnabled value
 * as visibility and then inverts the flag, so runs starting from true give visible, invisible,
 * visible.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips Radio61991's current-time view between visible and invisible. Nothing happens
 * while the view is null.
 */
final class SeekUpdateCallback implements Runnable {
	final Radio61991 radio;

	SeekUpdateCallback(Radio61991 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if(radio.timeCurrentView != null) {
			if(radio.dialogEnabled) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipped after applying, so the next run shows the opposite state.
			radio.dialogEnabled = !radio.dialogEnabled;
		}
	}
}

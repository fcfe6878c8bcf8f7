/*
 * Runs the same toggle for Radio61997, using its uiUpdatePending flag to pick the visibility each
 * time.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips Radio61997's current-time view between visible and invisible. Nothing happens
 * while the view is null.
 */
final class ProgressCallback3 implements Runnable {
	final Radio61997 radio;

	ProgressCallback3(Radio61997 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// INVISIBLE keeps the view's layout space, so the layout does not shift.
			if (radio.uiUpdatePending) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// Inverted after applying; a null view leaves the flag untouched.
			radio.uiUpdatePending = !radio.uiUpdatePending;
		}
	}
}

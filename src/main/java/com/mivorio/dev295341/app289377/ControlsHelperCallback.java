/*
 * Blink step for Radio156391: extraFlag is flipped after each change, so repeated runs alternate
 * the view between shown and hidden.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible, using extraFlag as the phase.
 */
final class ControlsHelperCallback implements Runnable
{
	final Radio156391 radio;

	ControlsHelperCallback(Radio156391 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// Nothing happens while the view is null, so the phase is kept. INVISIBLE keeps the
		// view's layout space, so the layout does not shift.
		if (radio.currentTimeView != null)
		{
			// When extraFlag is true the view is shown, and the flip below makes the next run hide
			// it.
			if (radio.extraFlag)
				radio.currentTimeView.setVisibility(View.VISIBLE);
			else
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.extraFlag = !radio.extraFlag;
		}
	}
}

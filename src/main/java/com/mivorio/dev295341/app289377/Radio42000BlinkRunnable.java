/*
 * Toggles the current time view between visible and invisible on each run, using radio.pendingFlag
 * as the phase. For example, a true flag shows the view and leaves the flag false for the next
 * run.
 */
package com.mivorio.dev295341.app289377;

import android.view.View;

final class Radio42000BlinkRunnable implements Runnable
{
	final Radio42000 radio;

	Radio42000BlinkRunnable(Radio42000 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// While the view is absent, nothing changes, not even the flag.
		if (radio.timeCurrentView != null)
		{
			if (radio.pendingFlag)
			{
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.pendingFlag = !radio.pendingFlag;
		}
	}
}

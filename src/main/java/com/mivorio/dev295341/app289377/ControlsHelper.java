/*
 * Drives a repeating blink by reposting one Runnable on a Handler bound to the main looper, so the
 * blink step always runs on the UI thread whichever thread starts it.
 */
package com.mivorio.dev295341.app289377;

import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the current-time display while playback is paused: runs the screen's blink runnable on
 * the main thread every half second between startBlinking and stopBlinking.
 */
public final class ControlsHelper
{
	private static final long BLINK_PERIOD_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable blink;
	private final Runnable tick = new Runnable()
	{
		@Override
		public void run()
		{
			blink.run();
			// Reposting itself keeps the loop going until stopBlinking removes the pending tick.
			handler.postDelayed(this, BLINK_PERIOD_MS);
		}
	};

	public ControlsHelper(Runnable blink)
	{
		this.blink = blink;
	}

	/**
	 * Starts blinking; calling it again while blinking keeps a single blink going.
	 */
	public void startBlinking()
	{
		// Because pending ticks are removed first, a repeated start restarts the half-second delay
		// rather than adding a second loop.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, BLINK_PERIOD_MS);
	}

	/**
	 * Stops blinking. The caller makes the time visible again, since a blink may have hidden it.
	 */
	public void stopBlinking()
	{
		handler.removeCallbacks(tick);
	}
}

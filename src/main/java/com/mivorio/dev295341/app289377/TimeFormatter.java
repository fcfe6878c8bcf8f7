/*
 * Static helper that turns a whole number of seconds into minute-and-second text.
 */
package com.mivorio.dev295341.app289377;

/**
 * Formats a position in seconds as the screens' time text, "m:ss" (minutes keep counting past an
 * hour, e.g. 3725 gives "62:05").
 */
public final class TimeFormatter
{
	private TimeFormatter()
	{
	}

	public static String format(int seconds)
	{
		int secs = seconds % 60;
		// For 65, secs is 5 and the pad gives "1:05". For 600, secs is 0, giving "10:00".
		return (seconds / 60) + (secs < 10 ? ":0" : ":") + secs;
	}
}

/*
 * Holder of a static setup(Activity) hook; the private constructor prevents instances, and setup
 * ignores its argument.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;

/**
 * Stand-in for the app shell's per-screen set-up hook each screen calls at the end of onCreate.
 * The code asks nothing of it beyond the layout the screen has already set, so it does nothing.
 */
public final class ScreenHelper
{
	private ScreenHelper()
	{
	}

	public static void setup(Activity activity)
	{
	}
}

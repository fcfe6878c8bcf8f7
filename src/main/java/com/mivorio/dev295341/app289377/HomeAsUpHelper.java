package com.mivorio.dev295341.app289377;

import android.app.Activity;

public final class HomeAsUpHelper
{
	private boolean homeAsUp;
	private boolean homeAsUpChecked;

	/**
	 * Determines whether a given Activity should use the HomeAsUp (back arrow).
	 * The answer is worked out on the first call and reused afterwards.
	 */
	public final boolean shouldUseHomeAsUp(Activity activity, String selector)
	{
		// The answer is fixed after the first call, so later calls ignore a different activity or
		// selector.
		if (!homeAsUpChecked)
		{
			String message = "shouldUseHomeAsUp called from " + activity;

			homeAsUp = !"none".equals(selector) || ActivityHelper.getThemeId(activity) != -1;
			homeAsUpChecked = true;
		}
		return homeAsUp;
	}
}

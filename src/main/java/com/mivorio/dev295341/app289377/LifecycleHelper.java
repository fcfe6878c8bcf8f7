/*
 * Gives every screen one set of static lifecycle hooks. Only onCreate acts: it creates a
 * NoOpBannerAd and passes it the activity, the content layout and a new AdRequest. The other hooks
 * have empty bodies, so calling them in any order has no effect.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service's lifecycle hooks that every screen calls. onCreate offers the
 * screen's content layout to a banner that never shows; the other hooks do nothing.
 */
public final class LifecycleHelper
{
	private LifecycleHelper()
	{
	}

	public static void onCreate(Activity activity, LinearLayout contentLayout)
	{
		new NoOpBannerAd().show(activity, contentLayout, new AdRequest());
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	public static void onBackPressed(Activity activity)
	{
	}

	public static void onRestart()
	{
	}
}

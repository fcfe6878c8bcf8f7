/*
 * Static analytics entry points whose bodies are empty, so any call, in any order and with any
 * arguments including null, records and sends nothing.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics service (session and event tracking). Every call does nothing.
 */
public final class Analytics
{
	/**
	 * Private constructor: only the static methods are used.
	 */
	private Analytics()
	{
	}

	public static void init(Context context)
	{
	}

	public static void startSession(Activity activity, String screen)
	{
	}

	public static void endSession(Activity activity)
	{
	}

	public static void endSession()
	{
	}

	public static void trackEvent(String category, String action, String label)
	{
	}

	public static void logEvent(String category, String action, String label)
	{
	}

	public static void dispatch()
	{
	}

	public static void endCategory(String category)
	{
	}
}

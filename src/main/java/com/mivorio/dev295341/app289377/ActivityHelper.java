/*
 * Static helpers with no state of their own, so calls may come in any order. getThemeId reads the
 * manifest theme that applyTheme and applyActionBarTheme take as an argument. setupHomeButton
 * switches Up on or off. addCommonMenuItems inflates the shared menu whose clicks
 * handleCommonMenuItem answers, and the caller handles any item it returns false for.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * What every station screen shares: the theme id, the action bar's home button and theme, the
 * app name for the share text, and the common options menu (About, store, and the Up button,
 * which goes back to the launcher).
 */
public final class ActivityHelper
{
	/**
	 * Private constructor: the class is only a holder for static methods.
	 */
	private ActivityHelper()
	{
	}

	/**
	 * The theme the app runs with (the manifest's application theme).
	 */
	public static int getThemeId(Context context)
	{
		// ApplicationInfo.theme is 0 when the manifest names no application theme.
		return context.getApplicationInfo().theme;
	}

	/**
	 * Shows the home button as Up when homeAsUp is set. The callers always pass false as the
	 * second argument; the code gives it no other meaning, so it is not read.
	 */
	public static void setupHomeButton(ActionBar actionBar, boolean unused, boolean homeAsUp)
	{
		// One flag drives both calls, so the button is either clickable and shown as Up, or
		// neither.
		actionBar.setHomeButtonEnabled(homeAsUp);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	/**
	 * Applies the theme to the action bar in onCreate. The bar already takes its look from the
	 * manifest theme, so there is nothing more to set.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
	{
		applyActionBarTheme(actionBar, themeId);
	}

	/**
	 * Re-applies the theme to the action bar in onStart; a null bar is allowed.
	 */
	public static void applyActionBarTheme(ActionBar actionBar, int themeId)
	{
	}

	/**
	 * The name shown in the "listening to" share text when no track plays: the app's label.
	 */
	public static String getAppName(Context context, int themeId)
	{
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Adds the items every screen shares: About and the store link.
	 */
	public static void addCommonMenuItems(MenuInflater inflater, Menu menu)
	{
		// Adds the inflated items to the menu passed in, next to any items the caller added.
		inflater.inflate(R.menu.common_options_menu, menu);
	}

	/**
	 * Handles the common items and the Up button, which goes back to the launcher. Returns false
	 * for any other item, so the caller passes it on.
	 */
	public static boolean handleCommonMenuItem(Activity activity, MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// Up always goes to StationList, whatever screen the user came from.
			Intent intent = new Intent(activity, StationList.class);
			// CLEAR_TOP finishes the activities above an existing StationList in the task and
			// brings that one forward, so repeated Up presses do not stack copies of it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			return true;
		}
		if (id == R.id.about)
		{
			activity.startActivity(new Intent(activity, About29893.class));
			return true;
		}
		if (id == R.id.market)
		{
			// A new Market17260 is created on each click and handed the activity.
			new Market17260().runIntent(activity);
			return true;
		}
		return false;
	}
}

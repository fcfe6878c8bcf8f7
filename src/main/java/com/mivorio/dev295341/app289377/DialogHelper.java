/*
 * Static helpers for dialog id 0. createDialog builds an AlertDialog titled from
 * R.string.app_name, and prepareDialog leaves the dialog unchanged.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the app shell's managed dialog with id 0 that every screen's onCreateDialog hands
 * to this helper. No code shows it; it is a plain dialog titled with the app name.
 */
public final class DialogHelper
{
	private DialogHelper()
	{
	}

	/**
	 * Each call builds a new dialog owned by the given activity.
	 */
	public static Dialog createDialog(Activity activity)
	{
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name).create();
	}

	public static void prepareDialog(Dialog dialog)
	{
	}
}

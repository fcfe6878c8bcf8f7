/*
 * Static helpers for reaching a store page. The two store checks always answer false. The id
 * resolvers derive a package id from a store sub-link, and openMarket turns a store URI into a
 * view intent with a browser fallback. The class holds no state.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the app-store service (store detection and store-app links). It knows no store
 * flavour, and only opens a store link with an intent, falling back to the browser address when
 * no installed app answers the store link. Nothing is bought.
 */
final class MarketLauncher
{
	private MarketLauncher()
	{
	}

	static boolean isAmazon()
	{
		return false;
	}

	static boolean isSamsung()
	{
		return false;
	}

	/**
	 * The package id after "id=" in the store sub-link, or "" when there is none.
	 */
	static String resolveAmazonId(String subLink)
	{
		int start = subLink.indexOf("id=");
		// Example: "details?id=com.x&y=1" gives "com.x&y=1". Everything after the first "id=" is
		// kept, later parameters included.
		return start < 0 ? "" : subLink.substring(start + 3);
	}

	/**
	 * The stand-in knows no Samsung link, so the Samsung branch opens nothing.
	 */
	static String resolveSamsungId(Context context, String subLink)
	{
		return "";
	}

	/**
	 * Opens the store link, or the browser address when no app answers the store link.
	 */
	static void openMarket(Context context, String externalUri, String browserUri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUri));
		// A null from resolveActivity means no installed app can handle the store URI.
		if (context.getPackageManager().resolveActivity(intent, 0) == null)
		{
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUri));
		}
		// The context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

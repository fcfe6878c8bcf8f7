/*
 * Abstract ad contract: a subclass reports its type and availability and can attach to a view, and
 * show places the ad in a container for one request and returns whether it appeared.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the ad service's ad type, the base of NoOpBannerAd and NoOpInterstitialAd.
 */
public abstract class AdBase
{
	protected abstract int getAdType();

	protected abstract boolean isAvailable();

	protected abstract boolean attachToView(Activity activity, View view);

	/**
	 * Shows the ad in the container; returns whether it was shown.
	 */
	public abstract boolean show(Activity activity, ViewGroup container, AdRequest request);
}

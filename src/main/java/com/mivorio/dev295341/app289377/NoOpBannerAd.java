/*
 * Banner ad placeholder that reports type 0, is never available, attaches to no view and shows
 * nothing, returning false from every boolean call.
 */
package com.mivorio.dev295341.app289377;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoOpBannerAd extends AdBase {
    @Override
    protected final int getAdType() { return 0; }
    @Override
    protected final boolean isAvailable() { return false; }
    @Override
    protected final boolean attachToView(Activity paramActivity, View paramView) { return false; }
    @Override
    public final boolean show(Activity paramActivity, ViewGroup paramViewGroup, AdRequest paramAdRequest) { return false; }
}

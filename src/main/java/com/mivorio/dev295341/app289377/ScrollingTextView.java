/*
 * Makes a TextView act as if it always had focus: isFocused always returns true, and losses of
 * view or window focus are not passed on to TextView, so focus-driven TextView behavior such as a
 * marquee keeps running.
 */
package com.mivorio.dev295341.app289377;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	public ScrollingTextView (Context context) {
		super (context);
	}

	public ScrollingTextView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	public ScrollingTextView (Context context, AttributeSet attrs, int defStyle) {
		super (context, attrs, defStyle);
	}

	@Override
    public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged (focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused) {
			super.onWindowFocusChanged (focused);
		}
	}
}

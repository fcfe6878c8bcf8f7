/*
 * Decodes a drawable resource into a bitmap and sets it on the given ImageView in one static call;
 * the class cannot be instantiated.
 */
package com.mivorio.dev295341.app289377;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a screen's background image. The screens drop the bitmap again in onDestroy.
 */
public final class ImageLoader
{
	private ImageLoader()
	{
	}

	public static void loadImage(ImageView view, Resources resources, int drawableResId)
	{
		view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableResId));
	}
}

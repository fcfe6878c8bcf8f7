/*
 * A static wrapper over Color.parseColor: the private constructor blocks instances, and parse
 * returns the packed ARGB int.
 */
package com.mivorio.dev295341.app289377;

import android.graphics.Color;

/**
 * Parses a colour string such as "#bebebe".
 */
public final class ColorParser
{
	private ColorParser()
	{
	}

	/**
	 * @throws IllegalArgumentException on a string that is not a colour
	 */
	public static int parse(String color)
	{
		return Color.parseColor(color);
	}
}

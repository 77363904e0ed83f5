/*
 * A plain pair of width and height in pixels, made from a drawable's size or the display's.
 */
package com.tormelin.common;

/**
 * The size an image is shown at.
 */
public class ImageShape
{
	public int width;
	public int height;

	public ImageShape(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/** The shape of the whole screen. */
	public static ImageShape getDefault()
	{
		// Uses the system resources' metrics, so no context is needed.
		android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
		return new ImageShape(metrics.widthPixels, metrics.heightPixels);
	}
}

/*
 * Builds a BitmapDrawable, either from a bitmap ready in memory or by decoding an image file that
 * is resized and rounded on request.
 */
package com.tormelin.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.common.BitmapUtils;

/**
 * A cover drawable: a bitmap, or an image file scaled to a size and rounded.
 */
public class CoverDrawable extends BitmapDrawable
{
	public CoverDrawable(Bitmap bitmap)
	{
		super(bitmap);
	}

	/** Decodes the file, scales it when a size is given and rounds its corners by roundPx. */
	public CoverDrawable(String path, int width, int height, int roundPx)
	{
		super(decode(path, width, height, roundPx));
	}

	private static Bitmap decode(String path, int width, int height, int roundPx)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// Each step runs only on a decoded bitmap, so an unreadable path passes null to the
		// drawable. A width or height of zero or less keeps the file's size, and roundPx of zero
		// or less keeps square corners.
		if (bitmap != null && width > 0 && height > 0)
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap != null && roundPx > 0 ? BitmapUtils.toRoundCorner(bitmap, roundPx) : bitmap;
	}
}

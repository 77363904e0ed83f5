package com.tormelin.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.SparseArray;

import com.tormelin.changdulib.util.LogUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Screen measures and click pacing.
 */
public class DisplayUtil
{
	private static final SparseArray<Long> lastClicks = new SparseArray<Long>();

	/** Density-independent pixels to pixels on this screen; works before any activity exists. */
	public static int dipToPx(float dip)
	{
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5F);
	}

	/**
	 * True when a click under this key is allowed: the last allowed one under the same key is at
	 * least the given interval ago.
	 */
	public static synchronized boolean isNotFastClick(int key, int intervalMs)
	{
		long now = SystemClock.uptimeMillis();
		Long last = lastClicks.get(key);
		if (last != null && now - last < intervalMs)
		{
			return false;
		}
		lastClicks.put(key, now);
		return true;
	}

	/** Reads an image from an address; a width and height above 0 scale it. Null on failure. */
	public static Bitmap loadBitmap(String url, int width, int height)
	{
		try
		{
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap != null && width > 0 && height > 0 ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return null;
		}
	}
}

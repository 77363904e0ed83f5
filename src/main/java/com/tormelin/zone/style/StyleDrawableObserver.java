/*
 * Process-wide, lazily made store of drawables keyed by address. Every method is synchronized on
 * the one instance, so any thread may read or write it. A second put for an address replaces the
 * first, and nothing leaves until release clears the map for every user.
 */
package com.tormelin.zone.style;

import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;

/**
 * Keeps the small images (icons, stars) the store pages show inline, by address, so that a text
 * drawn again finds them at once.
 */
public class StyleDrawableObserver
{
	private static StyleDrawableObserver instance;
	private final HashMap<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

	public static synchronized StyleDrawableObserver getInstance()
	{
		if (instance == null)
		{
			instance = new StyleDrawableObserver();
		}
		return instance;
	}

	public synchronized BitmapDrawable getCachedDrawable(String url)
	{
		return drawables.get(url);
	}

	public synchronized void putDrawable(String url, BitmapDrawable drawable)
	{
		drawables.put(url, drawable);
	}

	/** Lets go of the kept images. */
	public synchronized void release()
	{
		drawables.clear();
	}
}

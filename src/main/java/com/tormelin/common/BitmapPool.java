/*
 * Declares only the types a loader and its listeners share: where an image came from, and the
 * callback that hears it with its address.
 */
package com.tormelin.common;

import android.graphics.drawable.Drawable;

/**
 * Names of the image pool the store pages load their images through.
 */
public class BitmapPool
{
	/** Where a loaded image came from. */
	public enum PoolCacheType
	{
		MEMORY, NET
	}

	/** Hears an image loaded for an address. */
	public interface PoolItemLoadedCallback
	{
		void setIcon(String url, Drawable drawable, PoolCacheType cacheType);
	}
}

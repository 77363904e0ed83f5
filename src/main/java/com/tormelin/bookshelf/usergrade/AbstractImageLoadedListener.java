/*
 * Adapts ImageLoader's pull callback to a wider onLoaded signature. Every pull is forwarded with
 * the key as the url, no tag or view, and isImmediate false. The position and bitmap are dropped.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tormelin.common.image.ImageLoader;

/**
 * An image load's answer, handed on as the image's address and drawable.
 */
abstract class AbstractImageLoadedListener implements ImageLoader.PullListener
{
	public abstract void onLoaded(String url, Drawable drawable, String tag, View view, boolean isImmediate);

	@Override
	public void onPulled(int position, Bitmap result, Drawable drawable, String key)
	{
		onLoaded(key, drawable, null, null, false);
	}
}

/*
 * A loader callback that puts the loaded news cover into the image view it was built with; the
 * address and cache type are not used.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;

/** A comment's news cover has loaded. */
class NewsCoverCallback implements BitmapPool.PoolItemLoadedCallback
{
	private final ImageView view;

	NewsCoverCallback(StyleCommentFormView form, ImageView view)
	{
		this.view = view;
	}

	@Override
	public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
	{
		view.setImageDrawable(drawable);
	}
}

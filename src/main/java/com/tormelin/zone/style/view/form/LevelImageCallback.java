/*
 * Sets the loaded badge drawable as the view's background rather than as an image, so it fills the
 * view's bounds whatever kind of view it is; the address and cache type are not used.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;

/** A commenter's level badge has loaded: it becomes the badge's background. */
class LevelImageCallback implements BitmapPool.PoolItemLoadedCallback
{
	private final View view;

	LevelImageCallback(StyleCommentFormView form, View view)
	{
		this.view = view;
	}

	@Override
	public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
	{
		view.setBackground(drawable);
	}
}

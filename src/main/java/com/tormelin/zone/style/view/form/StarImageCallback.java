/*
 * Pool callback that keeps only the target view. When the pool delivers the loaded drawable, it
 * becomes that view's background, whatever the URL or cache type.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;

/** A commenter's VIP star has loaded: it becomes the star's background. */
class StarImageCallback implements BitmapPool.PoolItemLoadedCallback
{
	private final View view;

	StarImageCallback(StyleCommentFormView form, View view)
	{
		this.view = view;
	}

	@Override
	public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
	{
		view.setBackground(drawable);
	}
}

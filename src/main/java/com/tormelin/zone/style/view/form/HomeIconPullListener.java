/*
 * A loader callback that drops the loaded drawable into the home row's icon; the address, the
 * cache type and the form argument are not used.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;

/** The icon of a home-tab row has loaded. */
class HomeIconPullListener implements BitmapPool.PoolItemLoadedCallback
{
	private final ImageView icon;

	HomeIconPullListener(MockTabHomeFormView view, ImageView icon)
	{
		this.icon = icon;
	}

	@Override
	public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
	{
		icon.setImageDrawable(drawable);
	}
}

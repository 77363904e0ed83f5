/*
 * A loader callback that drops the loaded drawable into the row's icon; the source address, the
 * cache type and the form given to the constructor are not used.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;

/** The icon of a detail page's row has loaded. */
class FlowerEggIconPullListener implements BitmapPool.PoolItemLoadedCallback
{
	private final ImageView icon;

	FlowerEggIconPullListener(MockTabFlowerEggFormView view, ImageView icon)
	{
		this.icon = icon;
	}

	@Override
	public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
	{
		icon.setImageDrawable(drawable);
	}
}

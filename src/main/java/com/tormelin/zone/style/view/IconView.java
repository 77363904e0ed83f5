/*
 * Image view that loads its picture through an image loader set beforehand, at the shape set by
 * setIconShape.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;
import com.tormelin.common.image.ImageLoaderApi;

/** An icon of a page, loaded from its address at a given size (-2: as it comes). */
public class IconView extends ImageView
{
	private ImageLoaderApi drawablePullover;
	/**
	 * WRAP_CONTENT is -2, and setIcon passes any negative size to the loader as 0.
	 */
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

	public IconView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawablePullover(ImageLoaderApi pullover)
	{
		drawablePullover = pullover;
	}

	public void setIconShape(int width, int height)
	{
		iconWidth = width;
		iconHeight = height;
	}

	public void setIcon(String url)
	{
		// With no loader set, setIcon does nothing and the earlier image stays.
		if (drawablePullover != null)
		{
			drawablePullover.pullDrawable(null, url, 0, Math.max(iconWidth, 0), Math.max(iconHeight, 0), new BitmapPool.PoolItemLoadedCallback()
			{
				@Override
				public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
				{
					// The drawable is set whenever the callback comes, whatever address it
					// reports.
					setImageDrawable(drawable);
				}
			});
		}
	}
}

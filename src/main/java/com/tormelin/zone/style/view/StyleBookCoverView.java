/*
 * Fetches a cover and an optional mask through an injected image loader and hands each result to
 * the BookCoverLayout setters. Both public setters share one pull path that differs only in which
 * setter the callback calls. Until a loader is set, both setters do nothing.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.tormelin.common.BitmapPool;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.util.DisplayUtil;

/** A book cover of a page, loaded from its address, with an optional mask image over it. */
public class StyleBookCoverView extends BookCoverLayout
{
	private ImageLoaderApi drawablePullover;

	public StyleBookCoverView(Context context)
	{
		super(context);
	}

	public StyleBookCoverView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDrawablePullover(ImageLoaderApi pullover)
	{
		drawablePullover = pullover;
	}

	public void setImageUrl(String url)
	{
		pull(url, false);
	}

	public void setMaskImageUrl(String url)
	{
		pull(url, true);
	}

	private void pull(String url, final boolean mask)
	{
		if (drawablePullover == null)
		{
			return;
		}
		// Asks for a 53×71 dp image, converted to pixels. The mask flag captured from the caller
		// decides whether the drawable becomes the cover or the mask.
		drawablePullover.pullDrawable(null, url, 0, DisplayUtil.dipToPx(53), DisplayUtil.dipToPx(71), new BitmapPool.PoolItemLoadedCallback()
		{
			@Override
			public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
			{
				if (mask)
				{
					setBookMaskCover(drawable);
				}
				else
				{
					setBookCover(drawable);
				}
			}
		});
	}
}

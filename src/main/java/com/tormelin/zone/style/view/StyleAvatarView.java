/*
 * Frame of two stacked image views, the avatar below and a selector drawable above. setAvatarUrl
 * fills the avatar from the drawable observer when it holds the address, and otherwise from the
 * loader as a round image. Tap handling goes through setOnAvatarClickListener, which wraps the
 * frame's own click.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.common.BitmapPool;
import com.tormelin.common.image.ImageLoaderApi;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.style.StyleDrawableObserver;

/** A commenter's avatar, loaded from its address, under a frame; a tap on it opens the user's page. */
public class StyleAvatarView extends FrameLayout
{
	/** Hears a tap on the avatar. */
	public interface OnAvatarClickListener
	{
		void onAvatarClick(View view);
	}

	private final ImageView avatarView;
	private final ImageView selectorView;
	private ImageLoaderApi drawablePullover;
	private StyleDrawableObserver drawableObserver;

	public StyleAvatarView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		avatarView = new ImageView(context);
		avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		selectorView = new ImageView(context);
		// Added second, so the selector draws over the avatar.
		addView(selectorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setDrawablePullover(ImageLoaderApi pullover)
	{
		drawablePullover = pullover;
	}

	public void setDrawableObserver(StyleDrawableObserver observer)
	{
		drawableObserver = observer;
	}

	public void setAvatarUrl(String url)
	{
		// The observer is asked first, but a pulled image is not put into it, so later calls pull
		// again; with neither a kept image nor a loader, the avatar is left unchanged.
		if (drawableObserver != null && drawableObserver.getCachedDrawable(url) != null)
		{
			avatarView.setImageDrawable(drawableObserver.getCachedDrawable(url));
		}
		else if (drawablePullover != null)
		{
			int size = DisplayUtil.dipToPx(40);
			// The radius is half the side, so the image comes out round: a side of 80 gives a
			// radius of 40.
			drawablePullover.pullRoundDrawable(url, 0, size, size, size / 2, new BitmapPool.PoolItemLoadedCallback()
			{
				@Override
				public void setIcon(String url, Drawable drawable, BitmapPool.PoolCacheType cacheType)
				{
					avatarView.setImageDrawable(drawable);
				}
			});
		}
	}

	/** The frame over the picture (null: none). */
	public void setAvatarSelector(Drawable drawable)
	{
		selectorView.setImageDrawable(drawable);
	}

	public void setOnAvatarClickListener(final OnAvatarClickListener listener)
	{
		// The listener gets the tapped view, which is this frame; setting it replaces any earlier
		// click handler.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				listener.onAvatarClick(v);
			}
		});
	}
}

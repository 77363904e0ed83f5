/*
 * Runs on a TaskManager worker as a Callable: call asks the owning ImageLoader to fetch the
 * drawable with the stored size, corner and fallback values, then sends the result back to the
 * loader as a MSG_PULL_DRAWABLE message together with the listener, so the listener is reached
 * through the loader rather than from this thread.
 */
package com.tormelin.common.image;

import android.graphics.drawable.Drawable;

/**
 * Fetches one drawable for an {@link ImageLoader} off the main thread and posts it to the loader,
 * which hands it to the listener.
 */
class DrawablePullTask extends ImageLoader.ImageTask
{
	private final ImageLoader owner;
	private final int position;
	private final String cacheKey;
	private final String path;
	private final int width;
	private final int height;
	private final int roundPx;
	private final int defResId;

	/** loadType 1 asks for a sized image, 2 for one at its own size (width and height 0). */
	DrawablePullTask(ImageLoader owner, int poolId, int loadType, ImageLoader.PullListener listener, int position,
			String cacheKey, String path, int width, int height, int roundPx, int defResId)
	{
		super(poolId, 0, listener);
		this.owner = owner;
		this.position = position;
		this.cacheKey = cacheKey;
		this.path = path;
		this.width = width;
		this.height = height;
		this.roundPx = roundPx;
		this.defResId = defResId;
	}

	@Override
	public Drawable call()
	{
		// Cancellation is checked once, before the fetch; a cancel that comes later still lets the
		// message be sent. A cancelled task returns null and sends nothing.
		if (isCancelled())
		{
			return null;
		}
		Drawable drawable = owner.fetchDrawable(position, cacheKey, path, width, height, roundPx, defResId);
		owner.obtainMessage(LoadConstants.MSG_PULL_DRAWABLE, new ImageLoader.PullRequest(position, drawable, path,
				cacheKey, width, height, roundPx, getListener())).sendToTarget();
		return drawable;
	}
}

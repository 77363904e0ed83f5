/*
 * Puts each pulled drawable into the zoomImage view of the UserHeadActivity it was given, ignoring
 * the position, bitmap and key.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tormelin.common.image.ImageLoader;

/**
 * Shows the loaded avatar full size.
 */
class HeadImageCallback implements ImageLoader.PullListener
{
	final UserHeadActivity activity;

	HeadImageCallback(UserHeadActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPulled(int position, Bitmap result, Drawable drawable, String key)
	{
		activity.zoomImage.setImageDrawable(drawable);
	}
}

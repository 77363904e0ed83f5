package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tormelin.common.image.ImageLoader;

/**
 * Passes an image pulled by the image loader, with its icon path, to the activity to show as the
 * ad image; the result code and drawable are not used.
 */
class CoverPulledListener implements ImageLoader.PullListener {

	// Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	CoverPulledListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPulled(int result, Bitmap image, Drawable drawable,
			String iconPath) {
		activity.showAdImage(image, iconPath);
	}

}

/*
 * Receives the result of an ImageLoader pull and shows the loaded drawable as the background of
 * the avatar ImageView given at construction; the bitmap, request code and URL are not used.
 */
package com.tormelin.bookshelf.usergrade;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.tormelin.common.image.ImageLoader;

class AvatarImageLoadListener implements ImageLoader.PullListener {
	final UserMessageActivity activity;

	private final ImageView avatarView;

	AvatarImageLoadListener(UserMessageActivity activity, ImageView avatarView) {
		this.activity = activity;
		this.avatarView = avatarView;
	}

	@Override
	public void onPulled(int requestCode, Bitmap bitmap, Drawable drawable, String url) {
		avatarView.setBackgroundDrawable(drawable);
	}
}

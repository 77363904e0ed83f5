/*
 * Hands each successful load to a PullListener as position 0, the bitmap, a BitmapDrawable
 * wrapping it and the URI. Failed or cancelled loads produce no call, and a null listener is
 * skipped.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.common.image.ImageLoader.PullListener;

class SimpleImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ImageLoader2 owner;
	private final PullListener listener;

	SimpleImageCallback(ImageLoader2 imageLoader2, PullListener listener) {
		this.owner = imageLoader2;
		this.listener = listener;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (listener != null) 
			listener.onPulled(0, loadedImage, new BitmapDrawable(loadedImage), imageUri);
	}
}

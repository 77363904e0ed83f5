/*
 * Reports a successful load to a PullListener with the position given at creation, the bitmap, a
 * new BitmapDrawable of it and the image URI. Failed or cancelled loads are not reported, and with
 * a null listener nothing happens.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.common.image.ImageLoader.PullListener;

class PositionedImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	    final ImageLoader2 owner;
	    private final PullListener listener;
	    private final int position;

	    PositionedImageCallback(ImageLoader2 imageLoader2, PullListener listener,int position) {
	        this.owner = imageLoader2;
	        this.listener = listener;
	        this.position = position;
	    }

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (listener != null) {
				listener.onPulled(position, loadedImage, new BitmapDrawable(
						loadedImage), imageUri);
			}
		}
	}

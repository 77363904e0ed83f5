/*
 * Forwards a finished load to a PullListener with the position captured at creation, the bitmap, a
 * BitmapDrawable wrapping it and the URI. Only successful loads are reported; failures and
 * cancellations reach no listener, and a null listener makes completion a no-op.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.common.image.ImageLoader.PullListener;

class IndexedImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
		final ImageLoader2 owner;
	    private final int position;
	    private final PullListener listener;


	    IndexedImageCallback(ImageLoader2 imageLoader2, PullListener listener, int position) {
	        this.owner = imageLoader2;
	        this.listener = listener;
	        this.position = position;
	    }

	    @Override
	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
	        if (listener != null) 
	        	listener.onPulled(position, loadedImage, new BitmapDrawable(loadedImage), imageUri);
	    }
}

/*
 * Used by the loader's scaling overload, it passes each successfully loaded bitmap to a
 * PullListener with position 0, a BitmapDrawable of it and the URI. Failures are not reported, and
 * a null listener is skipped.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.common.image.ImageLoader.PullListener;

class ScaledImageCallback extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
	final ImageLoader2 owner;
    private final PullListener listener;

    ScaledImageCallback(ImageLoader2 imageLoader2, PullListener listener) {
        this.owner = imageLoader2;
        this.listener = listener;
    }

    @Override
    public void onLoadingComplete(String s1, View view, Bitmap bitmap){
        if (listener != null) 
        	listener.onPulled(0, bitmap, new BitmapDrawable(bitmap), s1);
    }
}

package com.tormelin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.image.DrawablePuller.PullListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

/**
 * ImageLoaderApi implemented on top of the d_2 loader singleton. Cancel, cache and holder methods
 * are left as no-ops.
 */
public class ImageLoader2 implements ImageLoaderApi{

	private final c_2 displayOptions;
	
	com.c.a.b.a.e imageSize = new com.c.a.b.a.e(0, 0);
	
	d_2 imageLoader = d_2.a();
	 
	public ImageLoader2(Context context){
		
		// The cache folder is named after the package and sits under the external cache directory.
		String path = context.getExternalCacheDir() + File.separator + context.getPackageName() + File.separator;
		
		displayOptions = new c_2.a_2().b(true).d(true).a(Bitmap.Config.ARGB_8888).d();
		
		com.c.a.a.a.a_2 diskCache;
		try {
			// The disk cache is capped at 50 MB, since 50 * 1024 * 1024 = 52,428,800 bytes. If
			// that cache cannot be built, a cache of another type on the same folder is used.
			diskCache = new com.c.a.a.a.a.a.d(new File(path), new com.c.a.a.a.b.b(), 50 * 1024l * 1024l);
		} catch (IOException e) {
			e.printStackTrace();
			diskCache = new com.c.a.a.a.a.c(new File(path));
		}
		e_2 config = new e_2.a_2(context)
		 .a()
		 .d(13)
		 .b(diskCache)
		 .a(new com.c.a.b.d.a_2(context))
		 .a(new com.c.a.b.b.a_2(false))
		 .b().a(displayOptions).c();
		// Configures the shared singleton, so every ImageLoader2 instance reconfigures the same
		// loader.
		imageLoader.a(config);
	}

	public void displayImage(String image,ImageView view){
		imageLoader.a(image, view);
	}
	
	@Override
	public void handleMessage(Message msg) {

	}
 

	@Override
	public void cancelPending() {

	}

	@Override
	public void cancelMessages() {

	}

	@Override
	public void setDrawableCache(SparseArray<SoftReference<Drawable>> dCache) {

	}

	@Override
	public Future<Drawable> loadDrawable(String url, String id,
			int entryState, int defaultValue, int errorValue,
			PullListener listener) {
		// Here defaultValue and errorValue are passed as the two size arguments.
		com.c.a.b.a.e imageSize = new com.c.a.b.a.e(defaultValue, errorValue);
		c_2 options = new c_2.a_2().a(displayOptions).c(entryState).d(entryState).d();
		imageLoader.a(id, new com.c.a.b.e.c(imageSize, com.c.a.b.a.h.CROP), options, new SimpleImageCallback(this, listener));
		// Loading happens asynchronously and always returns null; results come only through the
		// listener.
		return null;
	}

	@Override
	public Future<Drawable> loadDrawable(String identifier, int entryState,
			int type, int defaultValue, int errorValue, PullListener posNlistener) {
		// This overload passes type and defaultValue as the size arguments, while ScaleProcessor
		// gets type, defaultValue and errorValue as width, height and corner radius.
		com.c.a.b.a.e imageSize = new com.c.a.b.a.e(type, defaultValue);
		
		ScaleProcessor pro = new ScaleProcessor(type, defaultValue, errorValue);
		
		c_2 options = new c_2.a_2().a(displayOptions).a(pro).c(entryState).d(entryState).d();
		imageLoader.a(identifier, new com.c.a.b.e.c(imageSize, com.c.a.b.a.h.CROP), options, new ScaledImageCallback(this, posNlistener));
		return null;
	}
  
	@Override
	public Future<Drawable> loadDrawable(int position, String url, String id,
			int entryState, int defaultValue, int errorValue,
			PullListener posNlistener) {
		com.c.a.b.a.e imageSize = new com.c.a.b.a.e(defaultValue, errorValue);
		c_2 options = new c_2.a_2().a(displayOptions).c(entryState).d(entryState).d();
		imageLoader.a(id, new com.c.a.b.e.c(imageSize, com.c.a.b.a.h.CROP), options, new IndexedImageCallback(this, posNlistener, position));
		 
		return null;
	}

	@Override
	public Future<Drawable> loadDrawable(int position, String url, String id,
			int layer, PullListener posNlistener) {
		// Uses the shared 0x0 size from the field instead of creating a new one.
		com.c.a.b.a.e imageSize = this.imageSize;
		c_2 options = new c_2.a_2().a(displayOptions).c(layer).d(layer).d();
		imageLoader.a(id, new com.c.a.b.e.c(imageSize, com.c.a.b.a.h.CROP),options, new PositionedImageCallback(this, posNlistener, position));  
		return null;
	}

	@Override
	public void loadImage(String path, ImageView iv) {
		imageLoader.a(path, iv);
	}

	@Override
	public void loadImage(String path, int type, int width, int height,
			int position, ImageView iv) {
		ScaleProcessor pro = new ScaleProcessor(width, height,position);
		c_2 options = new c_2.a_2().a(displayOptions).a(pro).c(type).d(type).d();
		imageLoader.a(path, iv,options);
	}  
	 
	@Override
	public void loadImage(String path,int position,ImageView iv){
		
		// A width and height of 0 skip the scaling step, so only the corner rounding at radius 0
		// is applied.
		loadImage(path, position , 0 , 0 , 0, iv);
	}
	
	@Override
	public Bitmap getBitmap(String id) {
		return imageLoader.a(id);
	}

	/**
	 * Resizes the bitmap when needed, then rounds its corners, and recycles each intermediate
	 * bitmap.
	 */
	private static class ScaleProcessor implements com.c.a.b.g.a_2{
		
		int width ;
		int height;
		int cornerRadius ;
		
		public ScaleProcessor(int cornerRadius){
			this.width = 0;
			this.height = 0;
			this.cornerRadius = cornerRadius;
		}
		public ScaleProcessor(int width,int height,int cornerRadius){
			this.width = width;
			this.height = height;
			this.cornerRadius = cornerRadius;
		}
		@Override
		public Bitmap a(Bitmap bitmap) {
			Bitmap newBitmap = bitmap;
			if(width > 0 ){
				if(height > 0){
					// Scaling is skipped when either the width or the height already matches the
					// target.
					if(bitmap.getWidth() != width && bitmap.getHeight() != height){
						newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
						if(!bitmap.isRecycled()){
							bitmap.recycle();
						} 
						
					}
				}
			}
			Bitmap bolTemp = BitmapUtils.toRoundCorner(newBitmap, cornerRadius);
			// Also recycles the input when no scaling happened, because then newBitmap and bitmap
			// are the same object.
			if(!newBitmap.isRecycled()){
				newBitmap.recycle();
			}
			return bolTemp;
		}
		
	}

	@Override
	public void deleteLocalFile(String path) {
		
	}

	@Override
	public void clearCache() {
		
	}

	@Override
	public Future<Drawable> loadDrawable(String id, String url,
			int defaultValue, PullListener posNlistener) {
		// Forwards id into the url slot and url into the id slot, with position 0.
		return loadDrawable(0, id, url, defaultValue, posNlistener);
	}

	@Override
	public void clearHolders() {
		
	}
}

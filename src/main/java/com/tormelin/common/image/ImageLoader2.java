/*
 * Adapts the ImageLoaderApi calls to the Universal Image Loader singleton: the constructor
 * configures caches and the downloader, and each load method clones the shared display options,
 * adds placeholder images and optional scaling with rounded corners, then starts an asynchronous
 * load. Drawable loads target a NonViewAware of a computed size and report through callback
 * classes that forward the bitmap to a PullListener; view loads bind straight to the ImageView.
 * Every loadDrawable returns null, so results arrive only through listeners.
 */
package com.tormelin.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.image.ImageLoader.PullListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

/**
 * ImageLoaderApi implemented on top of the ImageLoader singleton. Cancel, cache and holder methods
 * are left as no-ops.
 */
public class ImageLoader2 implements ImageLoaderApi{

	/**
	 * Base options every load clones: memory and disk caching with ARGB_8888 bitmaps.
	 */
	private final DisplayImageOptions displayOptions;
	
	/**
	 * Zero-sized target used by the five-argument loadDrawable.
	 */
	ImageSize imageSize = new ImageSize(0, 0);
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	 
	public ImageLoader2(Context context){
		
		// The cache directory is the external cache dir with the package name as a subfolder.
		String path = context.getExternalCacheDir() + File.separator + context.getPackageName() + File.separator;
		
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		
		DiskCache diskCache;
		try {
			// Disk cache capped at 50 * 1024 * 1024 = 52,428,800 bytes; if the LRU cache cannot be
			// opened, an unbounded cache in the same folder is used instead.
			diskCache = new LruDiskCache(new File(path), new HashCodeFileNameGenerator(), 50 * 1024l * 1024l);
		} catch (IOException e) {
			e.printStackTrace();
			diskCache = new UnlimitedDiskCache(new File(path));
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		 .denyCacheImageMultipleSizesInMemory()
		 .memoryCacheSizePercentage(13)
		 .diskCache(diskCache)
		 .imageDownloader(new ServerImageDownloader(context))
		 .imageDecoder(new BaseImageDecoder(false))
		 .writeDebugLogs().defaultDisplayImageOptions(displayOptions).build();
		// The shared singleton is initialized here, so an instance must be constructed before any
		// load method runs.
		imageLoader.init(config);
	}

	public void displayImage(String image,ImageView view){
		imageLoader.displayImage(image, view);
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
		// defaultValue and errorValue serve as target width and height, and entryState as the
		// resource shown for an empty URI or a failure; url is not used, only id is loaded.
		ImageSize imageSize = new ImageSize(defaultValue, errorValue);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions).showImageForEmptyUri(entryState).showImageOnFail(entryState).build();
		imageLoader.displayImage(id, new NonViewAware(imageSize, ViewScaleType.CROP), options, new SimpleImageCallback(this, listener));
		return null;
	}

	@Override
	public Future<Drawable> loadDrawable(String identifier, int entryState,
			int type, int defaultValue, int errorValue, PullListener posNlistener) {
		ImageSize imageSize = new ImageSize(type, defaultValue);
		
		// type, defaultValue and errorValue become width, height and corner radius; for example
		// 120, 160, 8 scales to 120x160 and passes 8 to BitmapUtils.toRoundCorner.
		ScaleProcessor pro = new ScaleProcessor(type, defaultValue, errorValue);
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions).preProcessor(pro).showImageForEmptyUri(entryState).showImageOnFail(entryState).build();
		imageLoader.displayImage(identifier, new NonViewAware(imageSize, ViewScaleType.CROP), options, new ScaledImageCallback(this, posNlistener));
		return null;
	}
  
	@Override
	public Future<Drawable> loadDrawable(int position, String url, String id,
			int entryState, int defaultValue, int errorValue,
			PullListener posNlistener) {
		ImageSize imageSize = new ImageSize(defaultValue, errorValue);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions).showImageForEmptyUri(entryState).showImageOnFail(entryState).build();
		imageLoader.displayImage(id, new NonViewAware(imageSize, ViewScaleType.CROP), options, new IndexedImageCallback(this, posNlistener, position));
		 
		return null;
	}

	@Override
	public Future<Drawable> loadDrawable(int position, String url, String id,
			int layer, PullListener posNlistener) {
		// Uses the shared zero-sized target; layer is the resource shown for an empty URI or a
		// failure.
		ImageSize imageSize = this.imageSize;
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions).showImageForEmptyUri(layer).showImageOnFail(layer).build();
		imageLoader.displayImage(id, new NonViewAware(imageSize, ViewScaleType.CROP),options, new PositionedImageCallback(this, posNlistener, position));  
		return null;
	}

	@Override
	public void loadImage(String path, ImageView iv) {
		imageLoader.displayImage(path, iv);
	}

	@Override
	public void loadImage(String path, int type, int width, int height,
			int position, ImageView iv) {
		// position is passed as the corner radius and type as the placeholder resource.
		ScaleProcessor pro = new ScaleProcessor(width, height,position);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(displayOptions).preProcessor(pro).showImageForEmptyUri(type).showImageOnFail(type).build();
		imageLoader.displayImage(path, iv,options);
	}  
	 
	@Override
	public void loadImage(String path,int position,ImageView iv){
		
		// position lands in the type slot as placeholder resource, with width, height and radius
		// all 0, so no scaling happens and the corner radius is 0.
		loadImage(path, position , 0 , 0 , 0, iv);
	}
	
	@Override
	public Bitmap getBitmap(String id) {
		// Loads on the calling thread and blocks until decoding finishes, using the same caches.
		return imageLoader.loadImageSync(id);
	}

	/**
	 * Pre-processor that optionally resizes the decoded bitmap, then rounds its corners, recycling
	 * each bitmap it replaces.
	 */
	private static class ScaleProcessor implements BitmapProcessor{
		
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
		public Bitmap process(Bitmap bitmap) {
			Bitmap newBitmap = bitmap;
			if(width > 0 ){
				if(height > 0){
					// Scaling needs both sides to differ: 200x300 to a 100x100 target scales, but
					// 100x300 is kept as is because the width already matches.
					if(bitmap.getWidth() != width && bitmap.getHeight() != height){
						newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
						if(!bitmap.isRecycled()){
							bitmap.recycle();
						} 
						
					}
				}
			}
			// The bitmap fed to rounding is recycled afterwards, so only the rounded result is
			// returned.
			Bitmap bolTemp = BitmapUtils.toRoundCorner(newBitmap, cornerRadius);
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
		// Arguments shift into the five-argument overload: id goes in as url and url as id, so the
		// url value is what gets loaded; defaultValue becomes the placeholder and position is 0.
		return loadDrawable(0, id, url, defaultValue, posNlistener);
	}

	@Override
	public void clearHolders() {
		
	}
}

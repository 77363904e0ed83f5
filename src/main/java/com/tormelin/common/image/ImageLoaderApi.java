/*
 * Contract for the image loader handed out by DrawableLib: cache and cancellation control,
 * loadDrawable forms that return a Future, and handleMessage for results delivered through a
 * handler. Two default methods build on the path-first loadDrawable with a corner radius to feed a
 * BitmapPool callback.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public interface ImageLoaderApi {

    /** Bundle key of the parsed result handed to an {@link ImageLoader.CallBack}. */
    String DATA_KEY = "data";

    /**
     * Lifecycle group: adopt an outside memory cache, cancel background work, drop queued results,
     * free cached images and forget waiting rows.
     */
    void setDrawableCache(SparseArray<SoftReference<Drawable>> drawableCache);

    void cancelPending();

    void cancelMessages();

    void clearCache();

    void clearHolders();

    /**
     * cropUrlPrefix in these overloads is the cache key part that ImageLoader puts in front of the
     * url when building keys.
     */
    public Future<Drawable> loadDrawable(String cropUrlPrefix, String path,
                                         int sampleSize, int width, int height,
                                         ImageLoader.PullListener listener);

    public Future<Drawable> loadDrawable(String path, int sampleSize, int width,
                                         int height, int roundPx, ImageLoader.PullListener listener);

    public Future<Drawable> loadDrawable(String cropUrlPrefix, String path,
                                         int sampleSize, ImageLoader.PullListener listener);

    public Future<Drawable> loadDrawable(int position, String cropUrlPrefix,
                                         String path, int sampleSize, ImageLoader.PullListener listener);

    public void deleteLocalFile(String oldPath);

    public void loadImage(String path, ImageView imageView);

    public void loadImage(String path, int width, int height, int ratio, int radius,
                          ImageView img);

    public void loadImage(String path, int position, ImageView imageView);

    public Bitmap getBitmap(String path);

    public Future<Drawable> loadDrawable(int position,
                                         String cropUrlPrefix, String path, int sampleSize, int width, int height,
                                         ImageLoader.PullListener listener);

    /**
     * Declared so callers can reach a Handler implementation's message handling through this type.
     */
    void handleMessage(Message msg);

    /** Loads an image at a size for a page; the callback gets it (a server path gets the server's base). */
    default void pullDrawable(String cropUrlPrefix, final String url, int defaultResId, int width, int height,
                              final com.tormelin.common.BitmapPool.PoolItemLoadedCallback callback) {
        // Same as pullRoundDrawable with roundPx 0.
        pullRoundDrawable(url, defaultResId, width, height, 0, callback);
    }

    /** Loads an image at a size with rounded corners for a page. */
    default void pullRoundDrawable(final String url, int defaultResId, int width, int height, int roundPx,
                                   final com.tormelin.common.BitmapPool.PoolItemLoadedCallback callback) {
        // A null or empty url returns at once and the callback is never called.
        if (url == null || url.length() == 0) {
            return;
        }
        // A leading slash marks a server path: "/a.png" becomes ServerConfig.SERVER + "/a.png";
        // any other url is used as given.
        String full = url.startsWith("/") ? com.tormelin.ServerConfig.SERVER + url : url;
        loadDrawable(full, defaultResId, width, height, roundPx, new ImageLoader.PullListener() {
            @Override
            public void onPulled(int position, Bitmap result, Drawable drawable, String key) {
                // The callback runs only for a non-null drawable and is keyed by the url as passed
                // in, not the expanded one, with NET as the cache type.
                if (drawable != null) {
                    callback.setIcon(url, drawable, com.tormelin.common.BitmapPool.PoolCacheType.NET);
                }
            }
        });
    }

}

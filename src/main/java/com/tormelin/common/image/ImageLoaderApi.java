package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

/**
 * Image loading contract. loadDrawable methods return executor Futures; the loadImage and
 * getBitmap methods may be no-ops.
 */
public interface ImageLoaderApi {

    /** Bundle key of the parsed result handed to an {@link ImageLoader.CallBack}. */
    String DATA_KEY = "data";

    /**
     * A null cache is ignored in ImageLoader.
     */
    void setDrawableCache(SparseArray<SoftReference<Drawable>> drawableCache);

    void cancelPending();

    void cancelMessages();

    void clearCache();

    void clearHolders();

    /**
     * Sized load under a caller-given key prefix; the position defaults to -1.
     */
    public Future<Drawable> loadDrawable(String cropUrlPrefix, String path,
                                         int sampleSize, int width, int height,
                                         ImageLoader.PullListener listener);

    public Future<Drawable> loadDrawable(String path, int sampleSize, int width,
                                         int height, int roundPx, ImageLoader.PullListener listener);

    /**
     * Unsized load; the key and file name depend only on prefix and path.
     */
    public Future<Drawable> loadDrawable(String cropUrlPrefix, String path,
                                         int sampleSize, ImageLoader.PullListener listener);

    public Future<Drawable> loadDrawable(int position, String cropUrlPrefix,
                                         String path, int sampleSize, ImageLoader.PullListener listener);

    /**
     * In ImageLoader, deletion happens when the VM exits, not immediately.
     */
    public void deleteLocalFile(String oldPath);

    public void loadImage(String path, ImageView imageView);

    public void loadImage(String path, int width, int height, int ratio, int radius,
                          ImageView img);

    public void loadImage(String path, int position, ImageView imageView);

    public Bitmap getBitmap(String path);

    public Future<Drawable> loadDrawable(int position,
                                         String cropUrlPrefix, String path, int sampleSize, int width, int height,
                                         ImageLoader.PullListener listener);

    void handleMessage(Message msg);

}

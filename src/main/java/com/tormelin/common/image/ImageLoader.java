/*
 * Loads cover images for list rows and pages, looking first in a soft-reference memory cache, then
 * in a file under the images directory, then over the network. Keys come from buildCacheKey, which
 * joins key, corner radius, url and size and encodes them as a file name; that name's hash indexes
 * both the memory cache and the pending-holder map. bindHolder starts at most one background load
 * per key and parks each row wanting it until PulledHolderListener shows the image. Background
 * loads run on the shared TaskManager executor under this loader's pool id, so cancelPending stops
 * them together.
 */
package com.tormelin.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookFileWriter;
import com.tormelin.graphics.drawable.CoverDrawable;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.StringUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ImageShape;
import com.tormelin.common.ResultMessage;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.personal.adapter.ViewHolder;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.concurrent.Future;

public class ImageLoader extends Handler implements ImageLoaderApi, com.tormelin.common.task.TaskOwner {

	/**
	 * Indexed by cacheKeyHash; the GC may clear any entry, so readers check the referent.
	 * clearCache sets it to null after a restore, which turns memory caching off.
	 */
	private SparseArray<SoftReference<Drawable>> drawableCache = new SparseArray<SoftReference<Drawable>>();
	private boolean isRecycled;
	/**
	 * True once setDrawableCache adopted a cache from outside; clearCache then drops the reference
	 * instead of recycling the bitmaps it holds.
	 */
	private boolean isRestored;
	/**
	 * A key present here means a load for it is in flight; its set holds the rows to update when
	 * that load ends.
	 */
	SparseArray<HashSet<ViewHolder>> pendingHolders = new SparseArray<HashSet<ViewHolder>>();
	/**
	 * Memo from the raw key's String hash to its encoded file name, so encodeFileName runs once
	 * per key.
	 */
	private SparseArray<String> keyCache = new SparseArray<String>();
	private final int poolId;

	public static class PullRequest {
		public int position;
		public Drawable drawable;
		public String url;
		public String key;
		public int width;
		public int height;
		public int roundPx;
		public PullListener listener;

		public PullRequest() {

		}

		public PullRequest(int position, Drawable drawable, String url,
				String key, int width, int height, int roundPx,
				PullListener listener) {
			this.position = position;
			this.drawable = drawable;
			this.url = url;
			this.key = key;
			this.width = width;
			this.height = height;
			this.roundPx = roundPx;
			this.listener = listener;
		}
	}

	/**
	 * Receives a loaded drawable with the row position and key it was asked for; handleMessage and
	 * PulledHolderListener pass null as the bitmap.
	 */
	public interface PullListener {
		void onPulled(int position, Bitmap result, Drawable drawable, String key);
	}

	/** Hears a data request with a body: when it is sent, and its result in a bundle. */
	public interface CallBack {
		void onRequest(Object key, Object params, Bundle data);

		void onResponse(Object key, Object params, Bundle data);
	}

	ImageLoader() {
		poolId = com.tormelin.common.task.PoolIdProvider.getInstance().nextPoolId();
		resetState();
	}

	private void resetState() {
		isRecycled = false;
		isRestored = false;
	}

	/**
	 * A null argument is ignored; otherwise the bitmaps of the cache in use are recycled before
	 * the given one replaces it.
	 */
	@Override
	public void setDrawableCache(
			SparseArray<SoftReference<Drawable>> drawableCache) {
		if (drawableCache != null) {
			isRestored = true;
			recycleDrawables(this.drawableCache);
			this.drawableCache = drawableCache;
		}
	}

	/**
	 * Cancels every queued or running task submitted under this loader's pool id.
	 */
	@Override
	public void cancelPending() {
		isRecycled = true;
		com.tormelin.common.task.TaskManager.getInstance().cancel(poolId);
	}

	/**
	 * Drops queued MSG_PULL_DRAWABLE messages, so their listeners are never called.
	 */
	@Override
	public void cancelMessages() {
		this.removeMessages(LoadConstants.MSG_PULL_DRAWABLE);
	}

	/**
	 * An own cache has its bitmaps recycled and is emptied; an adopted one is only dereferenced,
	 * and memory caching stays off until setDrawableCache runs again. The key-name memo is emptied
	 * in both cases.
	 */
	public void clearCache() {
		if (!isRestored) {
			recycleDrawables(drawableCache);
		} else {
			drawableCache = null;
		}
		if (keyCache != null) {
			try {
				keyCache.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void recycleDrawables(SparseArray<SoftReference<Drawable>> cache) {
		if (cache != null && cache.size() > 0) {
			try {
				SoftReference<Drawable> ref;
				int size = cache.size();
				for (int i = 0; i < size; i++) {
					ref = cache.valueAt(i);
					BitmapUtils.recycle(ref.get());
				}
				cache.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void clearHolders() {
		if (pendingHolders != null && pendingHolders.size() > 0) {
			pendingHolders.clear();
		}
	}

	/**
	 * Runs on this handler's looper; a MSG_PULL_DRAWABLE whose obj is a PullRequest goes to that
	 * request's listener with a null bitmap, and other messages are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == LoadConstants.MSG_PULL_DRAWABLE) {
			Object obj = msg.obj;
			if (obj != null && obj instanceof PullRequest) {
				PullRequest result = (PullRequest) obj;
				if (result.listener != null) {
					result.listener.onPulled(result.position, null,
							result.drawable, result.key);
				}
			}
		}
	}

	@Override
	public void loadImage(String url, ImageView iv) {

	}

	public Future<Drawable> loadDrawable(String cacheKey, String path,
			int sampleSize, int width, int height, PullListener listener) {
		return loadDrawable(-1, cacheKey, path, sampleSize, width, height,
				listener);
	}

	public Future<Drawable> loadDrawable(String path, int sampleSize, int width,
			int height, int roundPx, PullListener listener) {
		return loadDrawable(-1, null, path, sampleSize, width, height, roundPx, 1,
				listener);
	}

	public Future<Drawable> loadDrawable(int position, String cacheKey,
			String path, int sampleSize, int width, int height, 
			PullListener listener) {
		return loadDrawable(position, cacheKey, path, sampleSize, width, height,
				0, 1, listener);
	}

	/**
	 * Every loadDrawable overload ends here: the work runs as a DrawablePullTask tagged with
	 * poolId, and the Future lets the caller wait for or cancel that one load. loadType is 1 for
	 * sized overloads and 2 for unsized ones.
	 */
	private Future<Drawable> loadDrawable(final int position,
			final String cacheKey, final String path, final int sampleSize,
			final int width, final int height, final int roundPx, final int loadType,
			final PullListener listener) {
		return com.tormelin.common.task.TaskManager
				.getInstance()
				.getExecutor()
				.submit(
						new DrawablePullTask(this, poolId,
								loadType, listener, position, cacheKey,
								path, width, height, roundPx, sampleSize));
	}

	@Override
	public void loadImage(String url, int position, ImageView iv) {

	}

	@Override
	public void loadImage(String url, int width, int height, int ratio,
			int radius, ImageView iv) {

	}

	public Future<Drawable> loadDrawable(String cacheKey, String path,
			int sampleSize, PullListener listener) {
		return loadDrawable(-1, cacheKey, path, sampleSize, listener);
	}

	/**
	 * Unsized load: width, height and roundPx are 0, so the key leaves out the size part.
	 */
	public Future<Drawable> loadDrawable(final int position,
			final String cacheKey, final String path, final int sampleSize,
			final PullListener listener) {
		return loadDrawable(position, cacheKey, path, sampleSize, 0, 0, 0, 2,
				listener);
	}

	/**
	 * Blocking load: findDrawable's memory and file lookup, then a file with non-zero length, then
	 * a download to a temporary file, then a direct decode from the url. An empty url returns the
	 * lookup's null without the default resource.
	 */
	public Drawable fetchDrawable(final int position, final String cacheKey,
			final String url, final int width, final int height,
			final int roundPx, final int defResId) {
		Drawable drawable = findDrawable(cacheKey, url, width, height, roundPx);

		if (BitmapUtils.isEmpty(drawable)) {
			if (!TextUtils.isEmpty(url)) {
				final String path = buildFilePath(cacheKey, url, width, height,
						roundPx);
				drawable = loadLocalDrawable(path, width, height, roundPx);
				// 本地存储了图片地址对应的文件，直接读
				if (BitmapUtils.isEmpty(drawable)) {
					// A file loadLocalDrawable rejected, missing or empty, is marked for removal
					// before the download.
					deleteLocalFile(path);

					// The download goes to path plus the current millis and ".tmp"; only a
					// non-empty temp file after a zero result state is renamed onto path.
					String tempFile = path + "." + System.currentTimeMillis()
							+ ".tmp";
					File temp = new File(tempFile);
					// 尝试下载到本地
					ResultMessage msg = com.tormelin.download.Downloader.getInstance()
							.download(url, tempFile, -1);
					// A zero result state with an empty file leaves drawable empty and skips the
					// direct decode; any other state, or a null message, falls through to decoding
					// from the url.
					if (msg != null && msg.getResultState() == 0) {
						if (temp.exists() && temp.length() > 0) {
							try {
								temp.renameTo(new File(path));
								BitmapDrawable cover = new CoverDrawable(path, width,
										height, roundPx);
								cover.setTargetDensity(ApplicationInit.baseContext
												.getResources()
												.getDisplayMetrics());
								drawable = cover;
							} catch (Throwable e) {
								LogUtils.e(e);
							}
						}
					} else {
						// 远程读取
						Bitmap image = DisplayUtil.loadBitmap(url, -1, -1);
						if (!BitmapUtils.isEmpty(image)) {
							Bitmap resizeImage;
							try {
								// bitmap recycled once the round corners are applied
								Bitmap original;
								// Scaling happens only when both sizes are positive and differ
								// from the decoded image; a 200x300 decode for 100x150 is scaled,
								// a 100x150 one is reused.
								if (width > 0 && height > 0) {
									if (image.getHeight() == height
											&& image.getWidth() == width) {
										resizeImage = image;// 无需处理
										original = image;
									} else {
										resizeImage = Bitmap.createScaledBitmap(
												image, width, height, true);
										// Below Ice Cream Sandwich the unscaled source is recycled
										// at once and original is cleared; later versions keep it
										// so the rounding step can recycle it.
										if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
											image.recycle();
											original = null;
										} else {
											original = image;
										}

									}
								} else {
									resizeImage = image;
									original = image;
								}
								if (roundPx > 0) {
									resizeImage = BitmapUtils.toRoundCorner(
											resizeImage, roundPx);
									try {
										original.recycle();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (Exception e) {
								resizeImage = image;
								e.printStackTrace();
							}

							if (!BitmapUtils.isEmpty(resizeImage)) {
								drawable = new CoverDrawable(resizeImage);
							}
						}
					}
				}
				// Only a non-empty result is cached. The default resource is used only when none
				// was produced and defResId is non-zero.
				if (!BitmapUtils.isEmpty(drawable)) {
					synchronized (this) {
						if (drawableCache != null) {
							drawableCache.put(
									cacheKeyHash(cacheKey, url, width, height, roundPx),
									new SoftReference<Drawable>(drawable));
						}
					}
				} else if (defResId != 0) {
					drawable = ApplicationInit.baseContext
							.getResources().getDrawable(defResId);
				}
			}
		}
		return drawable;
	}

	/**
	 * Returns a CoverDrawable only for an existing file with non-zero length; unlike findDrawable
	 * it neither caches the result nor sets its target density.
	 */
	public Drawable loadLocalDrawable(String path, int width, int height,
			int roundPx) {
		if (!StringUtils.isEmpty(path)) {
			File cover = new File(path);
			if (cover.exists() && cover.length() > 0) {
				return new CoverDrawable(path, width, height, roundPx);
			}
		}
		return null;
	}

	/**
	 * Marks the file for deletion when the VM exits, through File.deleteOnExit; the file stays in
	 * place for now.
	 */
	@Override
	public void deleteLocalFile(String oldPath) {
		if (!StringUtils.isEmpty(oldPath)) {
			File old = new File(oldPath);
			if (old != null) {
				old.deleteOnExit();
			}
		}
	}

	/**
	 * Rows already showing an image, or lacking a view or url, are skipped; holder.imageShape must
	 * be non-null. The first bind for a key shows a found drawable at once or opens a pending set
	 * and starts one load; later binds while it runs only join the set, so ten rows sharing a
	 * cover cause one download.
	 */
	public void bindHolder(String cacheKey, ViewHolder holder) {
		if (holder == null || pendingHolders == null || holder.isDrawableShowed
				|| holder.imageView == null
				|| TextUtils.isEmpty(holder.imageUrl)) {
			return;
		}

		final int keyHash = cacheKeyHash(cacheKey, holder.imageUrl,
				holder.imageShape.width, holder.imageShape.height, holder.imageRoundPx);
		if (pendingHolders.indexOfKey(keyHash) < 0) {// 没有后续holder
			Drawable drawable = findDrawable(cacheKey, holder.imageUrl,
					holder.imageShape.width, holder.imageShape.height, holder.imageRoundPx);
			if (BitmapUtils.isEmpty(drawable)) {
				// 启动异步下载
				pendingHolders.put(keyHash, new HashSet<ViewHolder>());

				// 请求异步下载holder
				loadDrawable(holder.position, cacheKey, holder.imageUrl, 0,
						holder.imageShape.width,holder.imageShape.height, holder.imageRoundPx, 1,
						new PulledHolderListener(this, cacheKey, holder));
			} else {
				showDrawable(holder, drawable);
			}
		}
		// After an immediate show no set exists, so the holder is not parked.
		HashSet<ViewHolder> set = pendingHolders.get(keyHash);
		if (set != null) {
			set.add(holder);
		}
	}

	/**
	 * Type 1001 with a shape gets the drawable as is; others get mutate(), so state changes on
	 * this view, such as alpha, stay off other users of the cached drawable. isDrawableShowed is
	 * set only when something was shown.
	 */
	static void showDrawable(ViewHolder holder, Drawable drawable) {
		if (holder == null) {
			return;
		}

		if (!BitmapUtils.isEmpty(drawable) && holder.imageView != null) {
			if (holder.imageType == 1001
					&& holder.imageShape != null) {
				holder.imageView.setImageDrawable(drawable);
			} else {
				holder.imageView.setImageDrawable(drawable.mutate());
			}
			holder.isDrawableShowed = true;
		}
	}

	/**
	 * Wraps the arguments in a ViewHolder with the listener attached and binds it with keyUrl as
	 * the cache key.
	 */
	public void loadIntoView(AbsListView listView, int position,
			ImageView imageView, boolean isLazy, String keyUrl, String url,
			int imageType, ImageShape shape, int roundPx, PullListener listener) {

		ViewHolder holder = new ViewHolder(listView, position, imageView,
				false, url, imageType, shape, roundPx);
		holder.pullDrawableListener = listener;

		bindHolder(keyUrl, holder);
	}

	public String buildFilePath(String keyUrl, String url, int width,
			int height, int roundPx) {
		return buildFilePath(keyUrl, url, width, height, roundPx, false);
	}

	/**
	 * Absolute path of the images directory entry for the encoded key, or null for an empty url;
	 * noCache adds the current time to the key, giving a new file name on each call.
	 */
	public String buildFilePath(String keyUrl, String url, int width,
			int height, int roundPx, boolean noCache) {
		return !TextUtils.isEmpty(url) ? PathUtils.getAbsolutePath(String.format(
				LoadConstants.IMAGES_DIR_FORMAT,
				buildCacheKey(keyUrl, url, width, height, roundPx, noCache))) : null;
	}

	/**
	 * Hash of the encoded key, not of the raw string; this is the index for drawableCache and
	 * pendingHolders.
	 */
	public int cacheKeyHash(String cacheKey, String url, int width, int height,
			int roundPx) {
		return buildCacheKey(cacheKey, url, width, height, roundPx, false).hashCode();
	}

	/**
	 * Raw key is [cacheKey_][roundPx_]url, plus _width_height_ when both sizes are positive, plus
	 * the current millis when isHash2Key; ("c", "u", 100, 50, 8) gives "c_8_u_100_50_", which
	 * encodeFileName turns into a file name. Returns null if anything throws.
	 */
	public String buildCacheKey(String cacheKey, String url, int width,
			int height, int roundPx, boolean isHash2Key) {
		String result = null;
		try {
			int hashCode;
			if (width > 0 && height > 0) {
				cacheKey = (TextUtils.isEmpty(cacheKey) ? "" : cacheKey
						+ "_")
						+ (roundPx == 0 ? "" : roundPx + "_")
						+ url
						+ "_"
						+ width
						+ "_"
						+ height
						+ "_"
						+ (isHash2Key ? System.currentTimeMillis() : "");
			} else {
				cacheKey = (TextUtils.isEmpty(cacheKey) ? "" : cacheKey
						+ "_")
						+ (roundPx == 0 ? "" : roundPx + "_")
						+ url
						+ (isHash2Key ? System.currentTimeMillis() : "");
			}
			hashCode = cacheKey.hashCode();
			synchronized (this) {
				// The memo lookup and fill share one lock with the drawableCache writes.
				result = keyCache != null ? keyCache.get(hashCode) : null;
				if (TextUtils.isEmpty(result)) {
					result = BookFileWriter.encodeFileName(cacheKey);
					if (keyCache != null)
						keyCache.put(hashCode, result);
				}
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return result;
	}

	public Drawable getDrawable2(String url, int width, int height) {
		return findDrawable(null, url, width, height, 0);
	}

	/**
	 * Non-blocking lookup: memory first, returning a live cached drawable after mutate(), then an
	 * existing file, decoded at screen density and cached under the same hash. Returns null for an
	 * empty url or when neither hits; no download starts.
	 */
	public Drawable findDrawable(String cacheKey, String url, int width,
			int height, int roundPx) {
		Drawable drawable = null;
		if (!TextUtils.isEmpty(url)) {
			if (drawableCache != null) {
				final int keyHash = cacheKeyHash(cacheKey, url, width,
						height, roundPx);
				SoftReference<Drawable> item = null;
				try {
					synchronized (this) {
						item = drawableCache != null ? drawableCache
								.get(keyHash) : null;
					}
				} catch (Exception e) {
					item = null;
					e.printStackTrace();
				}
				if (item != null) {
					Drawable cached = item.get();
					if (!BitmapUtils.isEmpty(cached)) {
						drawable = cached.mutate();
					}
				}
			}
			if (BitmapUtils.isEmpty(drawable)) {
				final String path = buildFilePath(cacheKey, url, width, height,
						roundPx);

				File cover = new File(path);
				// Existence is checked, not length; a zero-length file is still passed to
				// CoverDrawable.
				if (cover.exists()) {
					try {
						BitmapDrawable coverDrawable = new CoverDrawable(path, width, height,
								roundPx);
						coverDrawable.setTargetDensity(ApplicationInit.baseContext
										.getResources().getDisplayMetrics());
						drawable = coverDrawable.mutate();
						synchronized (this) {
							if (drawableCache != null)
								drawableCache
										.put(cacheKeyHash(cacheKey, url, width,
												height, roundPx),
												new SoftReference<Drawable>(drawable));
						}
					} catch (Throwable e) {
						LogUtils.e(e);
					}
				}
			}
		}
		return drawable;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return null;
	}

	/**
	 * Base for pool tasks that report to a PullListener; after cancel getListener returns null, so
	 * a subclass that checks it skips the callback.
	 */
	public static abstract class ImageTask extends com.tormelin.common.task.PoolTask<Drawable> {
		private PullListener listener;

		public ImageTask(int poolId, int priority,
				PullListener listener) {
			super(poolId, priority);
			this.listener = listener;
		}

		public PullListener getListener() {
			return listener;
		}

		@Override
		public void cancel() {
			super.cancel();
			listener = null;
		}
	}
}

/*
 * Shows a dialog-sized screen that reports the total cache size and sends all three of its buttons
 * to one click listener. The size comes from the static computeCacheSize, which has to run before
 * the screen opens. It resets the static counters, indexes cache names for book files under the
 * storage root, sums each configured cache path through its own filter, then drops the index.
 * runCleanup empties the shared cache store.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookFileWriter;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelf.CoverCache;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.CacheStore;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.StringUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.util.cache.CacheFolderCleaner;
import com.fuchun.reader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.LinkedList;

public class ClearCacheActivity extends BaseActivity {
	/**
	 * Static so the total computed by computeCacheSize is still there when onCreate formats it
	 * into the notice; if no scan ran, the notice shows a zero size.
	 */
	public static long totalCacheSize = 0;
	public static long cacheFileCount = 0;
	/**
	 * Used as a set (each key maps to itself) and non-null only between buildCacheIndex and
	 * clearCacheIndex inside computeCacheSize.
	 */
	static HashMap<String, String> cacheFileNames = null;
	private Button okButton;
	Button cancelButton;
	static File cacheDir = null;

	private View.OnClickListener clickListener = new ClearCacheClickListener(this);
	CacheFolderCleaner.CleanListener cleanListener = new ClearCacheListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_cache_clear);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Narrows the window to 85% of the display width, e.g. 720 px gives 612.
		p.width = (int) (display.getWidth() * 0.85f);
		getWindow().setAttributes(p);
		// Both extras are null when the launching intent does not carry them.
		absolutePath = getIntent().getStringExtra("absolutePath");
		realPath = getIntent().getStringExtra("real_path");
		okButton = (Button) findViewById(R.id.btn_clear_ok);
		okButton.setOnClickListener(clickListener);
		findViewById(R.id.btn_clear_cancle).setOnClickListener(clickListener);

		cancelButton = (Button) findViewById(R.id.btn_pg_cancel);
		cancelButton.setOnClickListener(clickListener);
		String notice = String.format(getString(R.string.tv_clear_notice), CacheFolderCleaner.formatSize(totalCacheSize));
		TextView textView = (TextView) findViewById(R.id.tv_clear_notice);
		textView.setText(notice);
	}

	String absolutePath, realPath;

	/**
	 * Rebuilds the index from scratch. Each regular file that BookFileFilter yields under the root
	 * path adds its cache name and its cover-cache name. Each directory adds a cover key built
	 * from a BookItem for that path. Any exception stops the walk and is logged, which leaves the
	 * index partly filled.
	 */
	static void buildCacheIndex() {
		try {
			cacheFileNames = new HashMap<String, String>(1024);
			LinkedList<File> items = CacheFolderCleaner.listFiles(new File(PathUtils.getRootPath()), new BookFileFilter());
			while (!items.isEmpty()) {
				File file = items.removeFirst();
				if (file.isFile()) {
					String key = BookFileWriter.toCacheName(file.getAbsolutePath());
					cacheFileNames.put(key, key);
					key = BookFileWriter.toCoverCacheName(file.getAbsolutePath());
					cacheFileNames.put(key, key);
				} else if (file.isDirectory()) {
					BookShelfItems.BookItem bookItem = new BookShelfItems.BookItem(file.getAbsolutePath());
					String key = CoverCache.getInstance().buildCoverCacheKey(bookItem, null, true);
					cacheFileNames.put(key, key);
				}
			}
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
	}

	static void clearCacheIndex() {
		cacheFileNames = null;
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	/**
	 * Resolves each entry of the cachePath string array through PathUtils.buildPath, keeping
	 * resource order.
	 */
	public static LinkedList<String> getCachePath() {
		LinkedList<String> items = new LinkedList<String>();
		String[] paths = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);
		for (int i = 0; i < paths.length; i++) {
			items.add(PathUtils.buildPath(paths[i]));
		}
		return items;
	}

	/**
	 * Runs synchronously on the calling thread. It marks the scan as running and not aborted, and
	 * builds the index before any size is computed; imei and familyId are used only to build the
	 * filters.
	 */
	public static void computeCacheSize(String imei, String familyId) {
		totalCacheSize = 0;
		cacheFileCount = 0;
		CacheFolderCleaner.scanAborted = false;
		CacheFolderCleaner.scanning = true;
		LinkedList<String> items = getCachePath();
		buildCacheIndex();
		while (!items.isEmpty()) {
			String pathMain = items.removeFirst();
			// Blank entries from the resource are skipped rather than turned into a File.
			if (!StringUtils.isEmpty(pathMain)) {
				File fileMain = new File(pathMain);
				totalCacheSize += CacheFolderCleaner.computeSize(fileMain, getCacheFilter(pathMain, imei, familyId));
			}
		}
		clearCacheIndex();
	}

	public static FileFilter getCacheFilter(String path, String imei, String familyId) {
		String[] mainPaths = ApplicationInit.appContext.getResources().getStringArray(R.array.cachePath);
		return new CacheFileFilter(imei, familyId, path, mainPaths);
	}

	/**
	 * A failure is logged and not rethrown, so the caller cannot tell it apart from success.
	 */
	final void runCleanup() {
		CacheStore cache = CacheFactory.getCacheStore();
		try {
			cache.clear();
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
	}
}

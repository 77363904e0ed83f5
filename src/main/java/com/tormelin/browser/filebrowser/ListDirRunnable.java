/*
 * Runs on a worker thread that ImageBrowserHandler starts. It lists one folder for the cover
 * picker, keeping visible subfolders and picture files, and sorts them with the picker's chosen
 * comparator. It then posts to the UI thread, which shows the files, refreshes the header and
 * clears the picker's mBusy flag.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.browser.sort.ItemComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists a folder's subfolders and pictures off the UI thread, in the picker's order, and shows
 * them.
 */
class ListDirRunnable implements Runnable {
	private final FileImageBrowser mBrowser;
	private final File mDir;

	ListDirRunnable(FileImageBrowser browser, File dir) {
		mBrowser = browser;
		mDir = dir;
	}

	/** Whether the file is a picture the picker offers: a kind of R.array.list_image. */
	static boolean isImage(File file) {
		// The name is lowercased first, so PHOTO.JPG matches, and the extension must end the name,
		// so a.jpg.txt does not match.
		return file.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|bmp|gif)$");
	}

	@Override
	public void run() {
		final File[] files = mDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Hidden entries are left out even when they are folders.
				return !file.isHidden() && (file.isDirectory() || isImage(file));
			}
		});
		// listFiles returns null for a folder that can't be read, and that null is passed to
		// showFiles without sorting.
		if (files != null) {
			// Without a chosen order, name order is used; reset is called before every sort
			// because the chosen comparator instance is reused across listings.
			ItemComparator<Object> order = mBrowser.mSortOrder != null ? mBrowser.mSortOrder : new NaturalPinyinComparator(mBrowser);
			order.reset();
			Arrays.sort(files, order);
		}
		mBrowser.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!mBrowser.isFinishing()) {
					mBrowser.showFiles(files);
					mBrowser.updateHeader();
				}
				// mBusy is cleared even when the picker is finishing and nothing is shown.
				mBrowser.mBusy = false;
			}
		});
	}
}

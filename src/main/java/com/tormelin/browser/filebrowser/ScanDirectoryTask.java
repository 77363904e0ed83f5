/*
 * AsyncTask that lists the folder passed to execute and leaves out names that
 * FileBrowser.isSpecialDir rejects. It sorts the entries with the browser's sort helper, or by
 * name when there is none. On the UI thread it turns them into phone list rows, updates the title,
 * calls setLoading(true) and clears mBusy.
 */
package com.tormelin.browser.filebrowser;

import android.os.AsyncTask;

import com.tormelin.browser.sort.ItemComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists a folder off the UI thread, in the order picked, and shows it in the phone list.
 */
class ScanDirectoryTask extends AsyncTask<File, Void, File[]> {
	private final FileBrowser mBrowser;

	ScanDirectoryTask(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	protected File[] doInBackground(File... dirs) {
		// Only the first folder passed to execute is listed.
		File[] files = dirs[0].listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return !mBrowser.isSpecialDir(file.getName());
			}
		});
		if (files != null) {
			// reset is called before every sort because the chosen comparator instance is kept in
			// mSortHelper and reused across scans.
			ItemComparator<Object> order = mBrowser.mSortHelper != null ? mBrowser.mSortHelper : new NaturalPinyinComparator(mBrowser);
			order.reset();
			Arrays.sort(files, order);
		}
		return files;
	}

	@Override
	protected void onPostExecute(File[] files) {
		// A result that arrives while mItems is null is dropped without touching the list or the
		// title.
		if (mBrowser.mItems == null) {
			return;
		}
		mBrowser.refreshList(mBrowser.populateList(files));
		mBrowser.updateTitle();
		mBrowser.setLoading(true);
		mBrowser.mBusy = false;
	}
}

/*
 * AsyncTask that walks the whole tree under its root depth-first on a background thread. It
 * collects picture files whose lowercased name contains the picker's lowercased mFilter. On the UI
 * thread it stores the array in mSearchResults and sends 7050 to the picker's handler, which shows
 * the results.
 */
package com.tormelin.browser.filebrowser;

import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks under a folder for the pictures whose name holds the picker's filter, and shows them.
 */
class SearchDirTask extends AsyncTask<File, Void, File[]> {
	private final FileImageBrowser mBrowser;
	private final File mRoot;
	private final ArrayList<File> mFound = new ArrayList<File>();

	SearchDirTask(FileImageBrowser browser, File root) {
		mBrowser = browser;
		mRoot = root;
	}

	/** Stops the search; what was found is not shown. */
	void cancel() {
		// cancel(true) may interrupt the worker. The loop in search also checks isCancelled, and
		// AsyncTask does not call onPostExecute for a cancelled task, so mSearchResults keeps its
		// old value.
		cancel(true);
	}

	@Override
	protected File[] doInBackground(File... roots) {
		// The search starts from the root given to the constructor.
		search(mRoot);
		return mFound.toArray(new File[mFound.size()]);
	}

	private void search(File dir) {
		File[] files = dir.listFiles();
		// A folder that can't be read gives null and is skipped. Hidden files are not excluded
		// here, unlike in the picker's folder listing.
		for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
			if (files[i].isDirectory()) {
				search(files[i]);
			} else if (ListDirRunnable.isImage(files[i])
					&& files[i].getName().toLowerCase().contains(mBrowser.mFilter.toLowerCase())) {
				// The filter match ignores case: a filter of cat matches MyCat.PNG.
				mFound.add(files[i]);
			}
		}
	}

	@Override
	protected void onPostExecute(File[] files) {
		mBrowser.mSearchResults = files;
		mBrowser.mHandler.sendEmptyMessage(7050);
	}
}

/*
 * AsyncTask that copies the browser's keyword, type and size choices when it is built, so changing
 * them during a search has no effect. It then walks the tree under the root on a worker thread and
 * collects matching book files, publishing the running count to mResultMessage. When it finishes,
 * the results go into mSearchResults, the searching and search panels are hidden, search mode is
 * set, and the list and title are rebuilt. A cancelled task only hides the searching panel.
 */
package com.tormelin.browser.filebrowser;

import android.os.AsyncTask;

import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Looks under a folder for the books whose name holds the keyword, of the kind and size picked
 * in the search panel, and lists them.
 */
class SearchTask extends AsyncTask<File, Integer, File[]> {
	/** Bytes from and below, by the size picked (R.array.search_file_size_tip). */
	private static final long[][] SIZES = {{0, Long.MAX_VALUE}, {0, 100 << 10}, {100 << 10, 1 << 20},
			{1 << 20, Long.MAX_VALUE}};

	private final FileBrowser mBrowser;
	private final File mRoot;
	private final String mKeyword;
	private final String mType;
	private final String mTypeLabel;
	private final long[] mSize;
	private final ArrayList<File> mFound = new ArrayList<File>();

	SearchTask(FileBrowser browser, File root) {
		mBrowser = browser;
		mRoot = root;
		// The keyword is lowercased once here and file names are lowercased in search, so matching
		// ignores case; an empty keyword matches every name.
		mKeyword = browser.mKeyword.toLowerCase();
		// Index 0 gives an empty suffix, which every name ends with. If the name at the index were
		// TXT, the suffix would be .txt.
		mType = browser.mFileTypeIndex > 0 ? "." + browser.mFileTypeNames[browser.mFileTypeIndex].toLowerCase() : "";
		// This is the label used in the progress message: the type's name, or the generic file
		// string when the index is 0.
		mTypeLabel = browser.mFileTypeIndex > 0 ? browser.mFileTypeNames[browser.mFileTypeIndex] : browser.getString(R.string.file);
		// Each SIZES row is an inclusive lower bound and an exclusive upper bound in bytes. Index
		// 1 needs a file under 102400 bytes; index 2 needs at least 102400 and under 1048576.
		mSize = SIZES[browser.mFileSizeIndex];
	}

	/** Stops the search; what was found is not shown. */
	void cancel() {
		cancel(true);
	}

	@Override
	protected File[] doInBackground(File... roots) {
		search(mRoot);
		return mFound.toArray(new File[mFound.size()]);
	}

	private void search(File dir) {
		File[] files = dir.listFiles();
		// When listFiles returns null, the loop ends at once. isCancelled is checked before each
		// entry, so a cancel stops the walk soon.
		for (int i = 0; files != null && i < files.length && !isCancelled(); i++) {
			File file = files[i];
			String name = file.getName().toLowerCase();
			// Hidden entries are skipped, hidden folders included, so nothing under them is
			// searched.
			if (file.isHidden()) {
				continue;
			} else if (file.isDirectory()) {
				search(file);
			} else if (BrowserHelper.isBookFile(name) && name.endsWith(mType) && name.contains(mKeyword)
					&& file.length() >= mSize[0] && file.length() < mSize[1]) {
				// A file is kept only if BrowserHelper accepts it as a book, it ends with the type
				// suffix, it contains the keyword and its length falls within the size row.
				mFound.add(file);
				// The count is published after each match, so the message reads 3 right after the
				// third book is found.
				publishProgress(mFound.size());
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... count) {
		mBrowser.mResultMessage.setText(mBrowser.getString(R.string.title_hint_result, count[0], mTypeLabel));
	}

	@Override
	protected void onCancelled() {
		// On cancel only the searching panel is hidden; the search panel, search mode and list
		// stay as they were.
		mBrowser.hideSearching();
	}

	@Override
	protected void onPostExecute(File[] files) {
		// A result that arrives while mItems is null is dropped, leaving mSearchResults and search
		// mode unchanged.
		if (mBrowser.mItems == null) {
			return;
		}
		mBrowser.mSearchResults = files;
		mBrowser.hideSearching();
		mBrowser.hideSearchPanel();
		mBrowser.mSearchMode = true;
		mBrowser.refreshList(mBrowser.populateList(files));
		mBrowser.updateTitle();
	}
}

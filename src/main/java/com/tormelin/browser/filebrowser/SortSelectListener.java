/*
 * Click handler for one option of the file browser's sort panel. It runs the shared marks listener
 * first, stores a comparator in mSortHelper, closes dialog 6070 and then sends 7030 to the
 * browser's handler.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.browser.sort.FileTimeComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;
import com.tormelin.browser.sort.RecentReadComparator;

/**
 * An option of the sort panel (name, time, recent reading): marks it, puts the phone list in its
 * order and lists the folder again.
 */
class SortSelectListener implements View.OnClickListener {
	private final FileBrowser mBrowser;
	private final View.OnClickListener mMarks;
	private final int mWhich;

	SortSelectListener(FileBrowser browser, View.OnClickListener marks, int which) {
		mBrowser = browser;
		mMarks = marks;
		mWhich = which;
	}

	@Override
	public void onClick(View v) {
		mMarks.onClick(v);
		// 0 gives name order, 1 gives file time order and any other value gives recent reading;
		// ScanDirectoryTask resets the stored comparator before each sort.
		mBrowser.mSortHelper = mWhich == 0 ? new NaturalPinyinComparator(mBrowser)
				: mWhich == 1 ? new FileTimeComparator() : new RecentReadComparator();
		mBrowser.dismissDialog(6070);
		// The new order only takes effect on the next listing, which this message starts through
		// the main looper handler.
		mBrowser.mHandler.sendEmptyMessage(7030);
	}
}

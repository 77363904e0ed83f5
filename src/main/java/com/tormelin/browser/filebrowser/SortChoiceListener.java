/*
 * Click handler for one option of the cover picker's sort panel. It first runs the shared marks
 * listener, then stores the comparator for its option in mSortOrder. It then closes dialog 6070
 * and sends 7030, so ListDirRunnable lists the folder again using mSortOrder.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.browser.sort.FileTimeComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;

/**
 * An option of the cover picker's sort panel (name, time): marks it and puts the list in its
 * order.
 */
class SortChoiceListener implements View.OnClickListener {
	private final FileImageBrowser mBrowser;
	private final View.OnClickListener mMarks;
	private final int mWhich;

	SortChoiceListener(FileImageBrowser browser, View.OnClickListener marks, int which) {
		mBrowser = browser;
		mMarks = marks;
		mWhich = which;
	}

	@Override
	public void onClick(View v) {
		mMarks.onClick(v);
		// Option 0 gives name order; any other value gives file time order. A new comparator is
		// made on each click.
		mBrowser.mSortOrder = mWhich == 0 ? new NaturalPinyinComparator(mBrowser) : new FileTimeComparator();
		mBrowser.dismissDialog(6070);
		mBrowser.mHandler.sendEmptyMessage(7030);
	}
}

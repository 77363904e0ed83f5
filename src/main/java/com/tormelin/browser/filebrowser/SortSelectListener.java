package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

import com.tormelin.browser.sort.FileTimeComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;
import com.tormelin.browser.sort.RecentReadComparator;

/**
 * Puts the phone list in the order picked (name, time, recent reading), and lists the folder
 * again in it.
 */
class SortSelectListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	SortSelectListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mBrowser.mSortHelper = which == 0 ? new NaturalPinyinComparator(mBrowser)
				: which == 1 ? new FileTimeComparator() : new RecentReadComparator();
		dialog.dismiss();
		mBrowser.mHandler.sendEmptyMessage(7030);
	}
}

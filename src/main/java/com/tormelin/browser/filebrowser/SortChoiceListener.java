package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

import com.tormelin.browser.sort.FileTimeComparator;
import com.tormelin.browser.sort.NaturalPinyinComparator;
import com.tormelin.browser.sort.RecentReadComparator;

/**
 * Puts the cover picker's list in the order picked, as the file browser's sort does.
 */
class SortChoiceListener implements DialogInterface.OnClickListener {
	private final FileImageBrowser mBrowser;

	SortChoiceListener(FileImageBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mBrowser.mSortOrder = which == 0 ? new NaturalPinyinComparator(mBrowser)
				: which == 1 ? new FileTimeComparator() : new RecentReadComparator();
		dialog.dismiss();
		mBrowser.mHandler.sendEmptyMessage(7030);
	}
}

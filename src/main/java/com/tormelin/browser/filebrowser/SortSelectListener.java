package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Puts the phone list in the order picked, and lists the folder again in it.
 */
class SortSelectListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	SortSelectListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mBrowser.mSortHelper = new SortHelper(which);
		dialog.dismiss();
		mBrowser.mHandler.sendEmptyMessage(7030);
	}
}

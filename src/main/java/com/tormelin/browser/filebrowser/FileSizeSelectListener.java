/*
 * Records the chosen size option in the file browser, shows its name in mFileSizeView, and then
 * closes the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Picks the size of file the search looks for.
 */
class FileSizeSelectListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	FileSizeSelectListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// SearchTask later uses this index to pick a row of its SIZES table, so the value must
		// stay within both that table and mFileSizeNames.
		mBrowser.mFileSizeIndex = which;
		mBrowser.mFileSizeView.setText(mBrowser.mFileSizeNames[which]);
		dialog.dismiss();
	}
}

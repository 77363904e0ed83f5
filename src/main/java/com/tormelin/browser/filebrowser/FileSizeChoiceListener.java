/*
 * Stores the clicked option's index in the cover picker's mSelectedFileSize and closes the dialog;
 * the raw index is kept, so its meaning follows the order of the size array.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * The cover picker's picture size picked (R.array.search_file_size_tip).
 */
class FileSizeChoiceListener implements DialogInterface.OnClickListener {
	private final FileImageBrowser mBrowser;

	FileSizeChoiceListener(FileImageBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mBrowser.mSelectedFileSize = which;
		dialog.dismiss();
	}
}

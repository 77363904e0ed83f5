/*
 * Stores the clicked option's index in the cover picker's mSelectedFileType and closes the dialog;
 * the raw index is kept, so its meaning follows the order of the image type array.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * The cover picker's picture kind picked (R.array.list_image).
 */
class FileTypeChoiceListener implements DialogInterface.OnClickListener {
	private final FileImageBrowser mBrowser;

	FileTypeChoiceListener(FileImageBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mBrowser.mSelectedFileType = which;
		dialog.dismiss();
	}
}

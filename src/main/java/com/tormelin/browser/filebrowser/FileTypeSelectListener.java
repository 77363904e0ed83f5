/*
 * Records the chosen file type option in the file browser, shows its name in mFileTypeView, and
 * then closes the dialog.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Picks the kind of file the search looks for.
 */
class FileTypeSelectListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	FileTypeSelectListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// SearchTask reads index 0 as any type; for any other index, it uses the name at that
		// index as the extension a file must end with.
		mBrowser.mFileTypeIndex = which;
		mBrowser.mFileTypeView.setText(mBrowser.mFileTypeNames[which]);
		dialog.dismiss();
	}
}

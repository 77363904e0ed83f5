package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * The delete dialog's confirm button: the files picked on the tab shown are deleted, and taken
 * off the shelf.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	DeleteConfirmListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mBrowser.mTab == FileBrowser.TAB_SMART) {
			mBrowser.mSmartAdapter.deleteSelected();
		} else if (mBrowser.mFileAdapter != null) {
			mBrowser.mFileAdapter.deleteSelected();
		}
	}
}

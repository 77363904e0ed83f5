package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * The import dialog's confirm button: the books picked on the tab shown go on the shelf.
 */
class ImportConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	ImportConfirmListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mBrowser.mTab == FileBrowser.TAB_SMART) {
			mBrowser.mSmartAdapter.importSelected();
		} else if (mBrowser.mFileAdapter != null) {
			mBrowser.mFileAdapter.importSelected();
		}
	}
}

/*
 * Handles the import dialog's confirm button by dismissing the dialog and then asking the current
 * tab's adapter to import its picks. That is the smart adapter on the smart tab and the file
 * adapter on any other tab.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The import dialog's confirm button: the books picked on the tab shown go on the shelf.
 */
class ImportConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	/** Acts in the file browser; the cover picker has nothing to import or delete. */
	ImportConfirmListener(Activity browser) {
		// Any other activity leaves this null, and onClick then only dismisses the dialog.
		mBrowser = browser instanceof FileBrowser ? (FileBrowser) browser : null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (mBrowser == null) {
			return;
		} else if (mBrowser.mTab == FileBrowser.TAB_SMART) {
			mBrowser.mSmartAdapter.importSelected();
		} else if (mBrowser.mFileAdapter != null) {
			// On the phone tab the file adapter may not exist yet; in that case nothing is
			// imported.
			mBrowser.mFileAdapter.importSelected();
		}
	}
}

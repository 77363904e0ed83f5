/*
 * Handles the delete dialog's confirm button by dismissing the dialog and then giving the delete
 * to the adapter that owns the current tab's picks. That is the smart adapter on the smart tab and
 * the phone folder file adapter on any other tab.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The delete dialog's confirm button: the files picked on the tab shown are deleted, and taken
 * off the shelf.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final FileBrowser mBrowser;

	/** Acts in the file browser; the cover picker has nothing to import or delete. */
	DeleteConfirmListener(Activity browser) {
		// Any other activity leaves this null, and onClick then only dismisses the dialog.
		mBrowser = browser instanceof FileBrowser ? (FileBrowser) browser : null;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed first, so it closes even when there is nothing to delete.
		dialog.dismiss();
		if (mBrowser == null) {
			return;
		} else if (mBrowser.mTab == FileBrowser.TAB_SMART) {
			mBrowser.mSmartAdapter.deleteSelected();
		} else if (mBrowser.mFileAdapter != null) {
			mBrowser.mFileAdapter.deleteSelected();
		}
	}
}

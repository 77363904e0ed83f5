/*
 * Handler for the file browser's dialogs that only dismisses the dialog that was clicked,
 * whichever button it was.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;

/**
 * Closes the browser's dialog that was answered.
 */
class FileBrowserDialogClickListener implements DialogInterface.OnClickListener {
	FileBrowserDialogClickListener(FileBrowser browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * Button handler for the file size dialog that only dismisses it, leaving the size already chosen
 * in the browser untouched.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The file size dialog's cancel button: closes it and changes nothing.
 */
class FileSizeCancelListener implements DialogInterface.OnClickListener {
	FileSizeCancelListener(Activity browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

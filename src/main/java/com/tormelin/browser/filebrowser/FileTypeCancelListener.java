/*
 * Button handler for the file type dialog that only dismisses it, leaving the type already chosen
 * in the browser untouched.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The file type dialog's cancel button: closes it and changes nothing.
 */
class FileTypeCancelListener implements DialogInterface.OnClickListener {
	FileTypeCancelListener(Activity browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

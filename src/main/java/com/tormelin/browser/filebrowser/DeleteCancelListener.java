/*
 * Button handler that only dismisses the dialog it is given, so any picks made before the dialog
 * opened stay as they were.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The delete dialog's cancel button: closes it and changes nothing.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	DeleteCancelListener(Activity browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * Button handler for the sort dialog that only dismisses it, so the current order and listing stay
 * as they are.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The sort dialog's cancel button: closes it and changes nothing.
 */
class SortCancelListener implements DialogInterface.OnClickListener {
	SortCancelListener(Activity browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

/*
 * Button handler for the import dialog that only dismisses it, so the books already picked stay
 * picked.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The import dialog's cancel button: closes it and changes nothing.
 */
class ImportCancelListener implements DialogInterface.OnClickListener {
	ImportCancelListener(Activity browser) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}

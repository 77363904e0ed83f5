/*
 * Dialog button handler that cancels the dialog it was clicked in and does nothing else to the
 * province and city activity.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final UserProvinceCicyActicivity activity;

	CancelDialogListener(UserProvinceCicyActicivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}

/*
 * Dialog button handler that finishes the whole province and city activity, no matter which button
 * was pressed.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final UserProvinceCicyActicivity activity;

	ExitDialogListener(UserProvinceCicyActicivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}

/*
 * Works like the cancel listener but on dismiss, which also covers closing by a button: the
 * activity's managed dialog for the id is removed, so it is rebuilt on its next show.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Removes a closed dialog of the settings screen, so its next show is built with the current value.
 */
class TextDialogDismissListener implements DialogInterface.OnDismissListener
{
	final SettingAll activity;
	private final int dialogId;

	TextDialogDismissListener(SettingAll activity, int dialogId)
	{
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.removeDialog(dialogId);
	}
}

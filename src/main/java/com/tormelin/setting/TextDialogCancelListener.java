/*
 * On cancel, calls the settings activity's removeDialog for the stored id; removeDialog discards
 * the managed dialog, so the next showDialog with that id builds it again from the current values.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Removes a cancelled dialog of the settings screen, so its next show is built with the current value.
 */
class TextDialogCancelListener implements DialogInterface.OnCancelListener
{
	final SettingAll activity;
	private final int dialogId;

	TextDialogCancelListener(SettingAll activity, int dialogId)
	{
		this.activity = activity;
		this.dialogId = dialogId;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		activity.removeDialog(dialogId);
	}
}

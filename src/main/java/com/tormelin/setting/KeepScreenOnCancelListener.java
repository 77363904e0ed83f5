/*
 * Dismisses the keep-screen-on dialog; the stored time and the highlighted option stay unchanged.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the keep-screen-on choice: the dialog closes, nothing changes.
 */
class KeepScreenOnCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	KeepScreenOnCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

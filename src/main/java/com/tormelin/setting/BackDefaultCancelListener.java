/*
 * Only dismisses the dialog; the activity it holds is not touched, so no setting changes.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the restore-defaults confirm: the dialog closes, nothing changes.
 */
class BackDefaultCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	BackDefaultCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

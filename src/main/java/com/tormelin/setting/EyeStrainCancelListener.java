/*
 * Dismisses the eye-strain dialog without touching the setting or the highlighted option.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the eye-strain reminder choice: the dialog closes, nothing changes.
 */
class EyeStrainCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	EyeStrainCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

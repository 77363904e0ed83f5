/*
 * Dialog button listener that only dismisses the dialog; the stored engine and the label on the
 * settings screen are left as they were.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the reading voice choice: the dialog closes, nothing changes.
 */
class SoundTypeCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	SoundTypeCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

/*
 * Dismisses the orientation dialog; the orientation and the highlighted option stay unchanged.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the orientation choice: the dialog closes, nothing changes.
 */
class OrientationCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	OrientationCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

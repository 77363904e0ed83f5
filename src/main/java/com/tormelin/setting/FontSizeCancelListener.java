/*
 * Dismisses the font size dialog; the size, the modified flag and the preview stay as they were.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the font size choice: the dialog closes, nothing changes.
 */
class FontSizeCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	FontSizeCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

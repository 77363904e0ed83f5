/*
 * Dismisses the font spacing dialog; no spacing is stored and the modified flag is left alone.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the font spacing choice: the dialog closes, nothing changes.
 */
class FontSpacingCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	FontSpacingCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

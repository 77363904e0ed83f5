/*
 * Dismisses the line spacing dialog; no spacing is stored and the modified flag is left alone.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the line spacing choice: the dialog closes, nothing changes.
 */
class LineSpacingCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	LineSpacingCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

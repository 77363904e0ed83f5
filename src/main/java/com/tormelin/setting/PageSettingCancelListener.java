/*
 * Dismisses the page settings dialog; checks toggled in it are not copied into the settings.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * Cancel on the page settings: the dialog closes, nothing changes.
 */
class PageSettingCancelListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	PageSettingCancelListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}

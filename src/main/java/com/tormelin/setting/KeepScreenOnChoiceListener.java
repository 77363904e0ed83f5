/*
 * Applies the chosen item's index as both the keep-screen-on setting and the highlight, the same
 * index ScreenOnClickListener uses, then closes the dialog.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The keep-screen-on time picked in its dialog.
 */
class KeepScreenOnChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	KeepScreenOnChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.setKeepScreenOn(which);
		activity.highlightScreenOn(which);
		dialog.dismiss();
	}
}

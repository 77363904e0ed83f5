/*
 * Applies the chosen item's index as the orientation, the same index OrientationClickListener
 * passes, highlights it and closes the dialog.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The screen orientation picked in its dialog.
 */
class OrientationChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	OrientationChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.changeOrientation(which);
		activity.highlightOrientation(which);
		dialog.dismiss();
	}
}

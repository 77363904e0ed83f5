/*
 * Passes the chosen item's index to the activity as both the eye-strain setting and the highlight,
 * then closes the dialog. The order of the dialog's items therefore decides the stored value.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The eye-strain reminder picked in its dialog.
 */
class EyeStrainChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	EyeStrainChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.setEyeStrain(which);
		activity.highlightEyeStrain(which);
		dialog.dismiss();
	}
}

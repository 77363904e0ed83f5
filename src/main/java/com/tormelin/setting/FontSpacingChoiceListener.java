/*
 * Stores the dialog item index itself as the font spacing, so item 0 means spacing 0. It then
 * marks the settings modified and lets refreshUi show the new value.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The font spacing picked: item i is spacing i.
 */
class FontSpacingChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	FontSpacingChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SettingContent.getInstance().setFontSpacing(which);
		SettingContent.getInstance().setModified(true);
		activity.refreshUi();
		dialog.dismiss();
	}
}

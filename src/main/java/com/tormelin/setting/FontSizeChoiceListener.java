/*
 * Saves the chosen index as the text size index, marks the settings modified and sets the preview
 * to the index plus 12. For example, item 0 previews size 12 and item 4 previews size 16.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The font size picked: item i is size i + 12.
 */
class FontSizeChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	FontSizeChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SettingContent.getInstance().setTextSizeIndex(which);
		SettingContent.getInstance().setModified(true);
		activity.demoPanel.setTextsize(which + 12);
		activity.refreshUi();
		dialog.dismiss();
	}
}

/*
 * Stores the item index plus one as the line spacing, so item 0 gives 1, the same floor the slider
 * uses. It then marks the settings modified and refreshes the screen.
 */
package com.tormelin.setting;

import android.content.DialogInterface;

/**
 * The line spacing picked: item i is spacing i + 1.
 */
class LineSpacingChoiceListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	LineSpacingChoiceListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SettingContent.getInstance().setLineSpacing(which + 1);
		SettingContent.getInstance().setModified(true);
		activity.refreshUi();
		dialog.dismiss();
	}
}

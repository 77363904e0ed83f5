/*
 * Resets SettingContent, deletes every file in the scheme folder, then re-applies the scheme,
 * restyles the demo panel and refreshes the screen before dismissing.
 */
package com.tormelin.setting;

import android.content.DialogInterface;
import java.io.File;

/**
 * Restores the default settings: the stored ones and the colour schemes are forgotten, the default schemes written again, and the screen shows the defaults.
 */
class BackDefaultConfirmListener implements DialogInterface.OnClickListener
{
	final SettingAll activity;

	BackDefaultConfirmListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		SettingContent.getInstance().restoreDefaults();
		// listFiles returns null when the folder is missing or cannot be read, and the check
		// covers that; a subfolder is removed only if it is empty.
		File[] schemes = new File(SettingContent.getSchemeDir()).listFiles();
		if (schemes != null)
		{
			for (File file : schemes)
			{
				file.delete();
			}
		}
		// The three UI steps run after the files are deleted and the stored settings are reset.
		activity.applyCurrentScheme();
		activity.demoPanel.initStyle();
		activity.refreshUi();
		dialog.dismiss();
	}
}

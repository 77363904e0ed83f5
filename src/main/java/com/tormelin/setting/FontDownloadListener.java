/*
 * Reacts only to a font download that has reached progress 100 while the screen is not finishing.
 * It rereads the scheme store and redraws the settings panel so the new font appears.
 */
package com.tormelin.setting;

import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.setting.color.SchemeStore;

/**
 * Hears the font downloads: a finished one joins the fonts to choose from.
 */
class FontDownloadListener implements DownloadListener
{
	final SettingAll activity;

	FontDownloadListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onDownloadChanged(DownloadData data)
	{
		if (data.getType() == DownloadData.TYPE_FONT && data.getProgress() == 100 && !activity.isFinishing())
		{
			SchemeStore.refresh();
			activity.refreshPanel();
		}
	}
}

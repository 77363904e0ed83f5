/*
 * Toggles one of two download settings in the shared SettingContent and copies the new value into
 * the matching check view on the settings screen.
 */
package com.tormelin.setting;

import android.view.View;
import com.fuchun.reader.R;

/**
 * Turns the download animation, or the sound when a download is done, on or off.
 */
class DownloadOptionClickListener implements View.OnClickListener
{
	final SettingAll activity;

	DownloadOptionClickListener(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		SettingContent settings = SettingContent.getInstance();
		// Both the check and its row toggle the animation; any other view this listener is
		// attached to toggles the sound.
		if (v.getId() == R.id.checkbox_download_animation || v.getId() == R.id.panel_download_animation)
		{
			settings.setDownloadAnimation(!settings.isDownloadAnimation());
			activity.downloadAnimationCheck.setSelected(settings.isDownloadAnimation());
		}
		else
		{
			settings.setDownloadSound(!settings.isDownloadSound());
			activity.downloadSoundCheck.setSelected(settings.isDownloadSound());
		}
	}
}

/*
 * Starts a font download through DownloadUtils on its own thread, passing the application context
 * rather than the activity.
 */
package com.tormelin.setting;

import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadUtils;

/**
 * Hands a font to the download service.
 */
class FontDownloadThread extends Thread
{
	final SettingAll activity;
	private final DownloadData data;

	FontDownloadThread(SettingAll activity, DownloadData data)
	{
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run()
	{
		DownloadUtils.startDownload(activity.getApplicationContext(), data);
	}
}

/*
 * Registers the activity's download listener once the download client connects and removes it on
 * disconnect, so download progress reaches the settings screen only while connected.
 */
package com.tormelin.setting;

import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadConnection;

/**
 * The settings screen's link to the download service: the font downloads are heard while it shows.
 */
class DownloadServiceConnection extends DownloadConnection
{
	final SettingAll activity;
	private DownloadClient client;

	DownloadServiceConnection(SettingAll activity)
	{
		this.activity = activity;
	}

	@Override
	public void onConnected(DownloadClient client)
	{
		this.client = client;
		client.addListener(activity.downloadListener);
	}

	@Override
	public void onDisconnected()
	{
		// If the connection never came up, there is nothing to remove.
		if (client != null)
		{
			client.removeListener(activity.downloadListener);
		}
	}
}

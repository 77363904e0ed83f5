/*
 * Connection to the download service that also reports when the bound client becomes available and
 * when it goes away.
 */
package com.tormelin.download;

import android.content.ServiceConnection;

/**
 * A screen's link to {@link DownloadManagerService}: told when the service's client is there and
 * when it is gone.
 */
public interface DownloadServiceCallback extends ServiceConnection
{
	void onConnected(DownloadClient client);

	void onDisconnected();
}

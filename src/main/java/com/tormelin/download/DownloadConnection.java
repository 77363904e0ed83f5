/*
 * Turns a service connection into onConnected and onDisconnected calls that are left to the
 * subclass.
 */
package com.tormelin.download;

import android.content.ComponentName;
import android.os.IBinder;

/**
 * The connection a screen binds {@link DownloadManagerService} with: hands the service's
 * {@link DownloadClient} on to {@link #onConnected}.
 */
public abstract class DownloadConnection implements DownloadServiceCallback
{
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Only a binder from the same process is the DownloadClient object itself; any other
		// binder is ignored, and onConnected then never runs.
		if (service instanceof DownloadClient)
		{
			onConnected((DownloadClient) service);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		onDisconnected();
	}
}

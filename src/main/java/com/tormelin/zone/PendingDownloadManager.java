/*
 * A single process-wide instance holds one pending flag, read and written under the instance lock.
 * It also passes a download on to the download service using the application context.
 */
package com.tormelin.zone;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadUtils;

/**
 * A download held back while a purchase is on its way: once it is paid, the download is handed to
 * the download service.
 */
public class PendingDownloadManager
{
	private static final PendingDownloadManager instance = new PendingDownloadManager();
	private boolean pending;

	public static PendingDownloadManager getInstance()
	{
		return instance;
	}

	public synchronized boolean isPending()
	{
		return pending;
	}

	public synchronized void setPending(boolean pending)
	{
		this.pending = pending;
	}

	/** Starts the download in the download service. */
	public void addDownload(DownloadData data)
	{
		// The application context is used, so no screen is needed to start the download. The
		// pending flag is not looked at here.
		DownloadUtils.startDownload(ApplicationInit.appContext, data);
	}
}

/*
 * The Binder that a bound screen gets from DownloadManagerService; each call goes straight to that
 * service, and listeners are added to and removed from the service's own list.
 */
package com.tormelin.download;

import android.os.Binder;

import java.util.List;

/**
 * What a bound screen can ask of {@link DownloadManagerService}.
 */
public class DownloadClient extends Binder
{
	private final DownloadManagerService service;

	DownloadClient(DownloadManagerService service)
	{
		this.service = service;
	}

	public void addDownload(DownloadData data)
	{
		service.addDownload(data);
	}

	/** Stops and forgets the download of that type and remark, its partial file removed. */
	public void deleteDownload(int type, String remark)
	{
		service.deleteDownload(type, remark);
	}

	/** The downloads not finished yet, oldest first. */
	public List<DownloadData> getDownloads()
	{
		return service.getDownloads();
	}

	public void addListener(DownloadListener listener)
	{
		// The listener stays in the service's list until removeListener takes it out.
		service.listeners.add(listener);
	}

	public void removeListener(DownloadListener listener)
	{
		service.listeners.remove(listener);
	}
}

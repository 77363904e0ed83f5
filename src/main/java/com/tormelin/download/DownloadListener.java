/*
 * Receives each change to a download, on the main thread, from the download service.
 */
package com.tormelin.download;

/**
 * Hears the downloads of {@link DownloadManagerService}: called on the main thread when one is
 * added, finishes (progress 100) or fails (an error message), and when one is removed.
 */
public interface DownloadListener
{
	void onDownloadChanged(DownloadData data);
}

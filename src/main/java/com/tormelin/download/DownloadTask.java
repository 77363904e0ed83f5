/*
 * Runs one download on the service's worker thread. It fetches into a .tmp file beside the final
 * path, renames that file on success, and reports the outcome to the service.
 */
package com.tormelin.download;

import android.text.TextUtils;

import com.tormelin.common.ResultMessage;

import java.io.File;

/**
 * Fetches one download to its file: to a temporary name first, so a broken transfer never stands
 * under the final name. The service hears the outcome on its main thread.
 */
public class DownloadTask implements Runnable
{
	final DownloadData data;
	private final DownloadManagerService service;
	volatile boolean cancelled;

	DownloadTask(DownloadManagerService service, DownloadData data)
	{
		this.service = service;
		this.data = data;
	}

	@Override
	public void run()
	{
		// Deleted before its turn: it quits without reporting, because the service has already
		// dropped it.
		if (cancelled)
		{
			return;
		}
		data.setState(DownloadData.STATE_RUNNING);
		if (TextUtils.isEmpty(data.getFilePath()))
		{
			data.setFilePath(data.buildSavePath());
		}
		File temp = new File(data.getFilePath() + ".tmp");
		ResultMessage result = Downloader.getInstance().download(data.getUrl(), temp.getPath(), 0);
		// Short-circuit order matters: the rename happens only after a clean fetch that was not
		// cancelled in the meantime.
		boolean ok = result.getResultState() == 0 && !cancelled && temp.renameTo(new File(data.getFilePath()));
		if (ok)
		{
			data.setProgress(100);
		}
		else
		{
			temp.delete();
			// The error text is the fetch code, e.g. "404" or "-1"; it is "0" when the fetch
			// worked but a cancel or the rename stopped it.
			data.setErrorMessage(String.valueOf(result.getResultState()));
		}
		service.onTaskDone(this, ok);
	}
}

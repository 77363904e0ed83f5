/*
 * Starts the download service with one download packed as a parcelable extra, which the service
 * reads back under the same key.
 */
package com.tormelin.download;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a download to {@link DownloadManagerService} from any screen.
 */
public class DownloadUtils
{
	static final String EXTRA_DATA = "download_data";

	/** Starts the service (if it is not running) with the download as a parcel. */
	public static void startDownload(Context context, DownloadData data)
	{
		context.startService(new Intent(context, DownloadManagerService.class).putExtra(EXTRA_DATA, (android.os.Parcelable) data));
	}
}

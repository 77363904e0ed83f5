/*
 * Fetches an address over HTTP into a file and returns a result code: 0 on success, the HTTP
 * status on any non-200 reply, and -1 on any exception.
 */
package com.tormelin.download;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.util.file.FileUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file to a path; result code 0 means it is there.
 */
public class Downloader
{
	private static final Downloader instance = new Downloader();

	public static Downloader getInstance()
	{
		return instance;
	}

	/** The flag is not used. */
	public ResultMessage download(String url, String destPath, int flag)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 seconds each for connecting and for every read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return new ResultMessage(conn.getResponseCode());
			}
			FileUtils.writeFile(conn.getInputStream(), new File(destPath));
			return new ResultMessage(0);
		}
		catch (Exception e)
		{
			// Any exception, from a malformed address to a failed write, collapses into -1.
			LogUtils.e(e);
			return new ResultMessage(-1);
		}
	}
}

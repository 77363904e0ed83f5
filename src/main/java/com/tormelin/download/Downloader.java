package com.tormelin.download;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.ResultMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return new ResultMessage(conn.getResponseCode());
			}
			File dest = new File(destPath);
			dest.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			return new ResultMessage(0);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return new ResultMessage(-1);
		}
	}
}

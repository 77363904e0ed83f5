/*
 * Sends one report to the web-book service and logs only the response code.
 */
package com.tormelin.webbook;

import com.tormelin.ServerConfig;
import com.tormelin.changdulib.util.LogUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports to the server's web-book service ({@code <server>/webbook?query}); its answer is not read.
 */
public class WebBookReporter
{
	/** Sends the report and waits for the server; not on the main thread. */
	public static void report(String query)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.SERVER + "/webbook?" + query).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getResponseCode is what sends the request, so this call blocks for up to 15 seconds
			// to connect and 15 to read. The query is appended as given, so it must already be
			// encoded.
			LogUtils.info("web-book report: " + conn.getResponseCode());
			conn.disconnect();
		}
		catch (Exception e)
		{
			LogUtils.e(e);
		}
	}
}

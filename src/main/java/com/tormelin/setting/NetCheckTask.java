/*
 * Checks each given address with a timed request off the main thread, then looks up the phone's
 * public address. It appends the report to the screen and starts the route trace from there.
 * traceRunning is set here and cleared by the handler's end messages.
 */
package com.tormelin.setting;

import android.os.AsyncTask;

import com.fuchun.reader.R;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network check's first part: whether each address (a public site, the app's server, its
 * resource server) answers, and the address the phone is seen at; then the route to the server
 * is traced.
 */
class NetCheckTask extends AsyncTask<String, Void, String>
{
	final NetCheckActivity activity;

	NetCheckTask(NetCheckActivity activity)
	{
		this.activity = activity;
	}

	@Override
	protected void onPreExecute()
	{
		activity.traceRunning = true;
		activity.infoView.setText(R.string.net_check_running);
	}

	@Override
	protected String doInBackground(String... urls)
	{
		StringBuilder report = new StringBuilder();
		for (String url : urls)
		{
			// Each address gets one line: the address, then either the response code and time
			// taken, or the exception's message.
			report.append(url).append(" : ");
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				// Only getResponseCode is timed, because that is the call that connects and waits
				// for the reply. With both timeouts at 5000 ms, one address can take about 10
				// seconds.
				long start = System.currentTimeMillis();
				int code = connection.getResponseCode();
				connection.disconnect();
				report.append(activity.getString(R.string.net_check_reached, code, System.currentTimeMillis() - start));
			}
			catch (Exception e)
			{
				// String.valueOf turns a null message into the text null instead of failing.
				report.append(activity.getString(R.string.net_check_unreached, String.valueOf(e.getMessage())));
			}
			report.append('\n');
		}
		// A cancelled task skips the public address lookup and returns the lines it already has.
		if (isCancelled())
		{
			return report.toString();
		}
		String ip = activity.fetchPublicIp();
		// An empty address is shown as a dash.
		report.append(activity.getString(R.string.net_check_ip, ip.length() > 0 ? ip : "-")).append('\n');
		return report.toString();
	}

	@Override
	protected void onPostExecute(String report)
	{
		activity.infoView.append(report);
		activity.handler.sendEmptyMessage(NetCheckActivity.MSG_UPDATE);
		// The trace is started only here, so it always follows the address checks and the scroll.
		activity.new PingTask(30, activity.sendUrl, 0).execute();
	}
}

package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.text.TextUtils;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.task.TaskManager;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Runs the server's action addresses ("ndaction:name(address)") for a screen, one executor a
 * screen.
 */
public class ActionExecutor
{
	private static final WeakHashMap<Activity, ActionExecutor> executors = new WeakHashMap<Activity, ActionExecutor>();
	private final Activity activity;

	private ActionExecutor(Activity activity)
	{
		this.activity = activity;
	}

	public static synchronized ActionExecutor getInstance(Activity activity)
	{
		ActionExecutor executor = executors.get(activity);
		if (executor == null)
		{
			executor = new ActionExecutor(activity);
			executors.put(activity, executor);
		}
		return executor;
	}

	/** Starts the download in the download service. */
	public static void download(Activity activity, DownloadData data)
	{
		DownloadUtils.startDownload(activity, data);
	}

	/**
	 * Sends the action's request (the address inside "ndaction:name(...)", or the address itself)
	 * to the server in the background; its answer is not read.
	 */
	public void execute(String url, boolean showWaiting)
	{
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		int open = url.indexOf('(');
		String address = url.startsWith("ndaction:") && open > 0 && url.endsWith(")") ? url.substring(open + 1, url.length() - 1) : url;
		final String target = UrlProcessor.process(address.split(",")[0]);
		TaskManager.getInstance().getExecutor().submit(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					InputStream in = new URL(target).openStream();
					in.close();
				}
				catch (Exception e)
				{
					LogUtils.e(e);
				}
			}
		});
	}
}

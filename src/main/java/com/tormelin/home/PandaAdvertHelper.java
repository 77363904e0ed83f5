/*
 * Loads the splash data. When the panda directory already holds kept files, it requests action
 * 1012 with the app version and a gender type, and PandaRootPullListener turns the answer into a
 * PandaCallback result. Otherwise it reports an error at once so that the listener can fetch for
 * the next start. downloadImage and markFailed look after the kept files, and isRootValid checks
 * the installed app an answer names.
 */
package com.tormelin.home;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.AppSettings;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.task.TaskManager;
import com.tormelin.download.Downloader;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.io.File;

/**
 * The splash's data (action 1012): a root-info image for an installed app the server names, or
 * the advert of the moment, each shown from an image kept by an earlier start. When nothing can
 * show, the answer is fetched again and its images kept for the next start.
 */
class PandaAdvertHelper
{
	/** Told what the splash shows: an image (root info or advert, the advert for a time), or nothing. */
	interface PandaCallback
	{
		void onResult(boolean succ, String imgPath, long duration, RootInfoHolder rootInfo, ProtocolData.PandaAdvInfo advertInfo);
	}

	/** The root info the splash shows. */
	class RootInfoHolder
	{
		ProtocolData.PandaRootInfo info;
	}

	/** The cache of the 1012 answer. */
	private static final String PANDA_KEY = "panda_1012";
	/** An advert shows this long when the server gives no time. */
	private static final long DEFAULT_DURATION = 3000;

	/**
	 * Every 1012 pull made through this helper goes through this one request object.
	 */
	final DataPullRequest pullRequest = new DataPullRequest();

	/** Asks 1012 (a fresh cached answer serves without a request) and hands the listener the answer. */
	void load(Context context, PandaCallback callback)
	{
		// The advert image always sits under the fixed name advert in that directory, and each
		// download replaces it.
		String pandaDir = PathUtils.buildPath("/panda/");
		String advertPath = pandaDir + "advert";
		// false: the splash shows what the answer and the kept images allow.
		PandaRootPullListener listener = new PandaRootPullListener(this, false, context, callback, pandaDir, advertPath, PANDA_KEY);
		// File.list returns null when the directory doesn't exist, which is treated like an empty
		// directory.
		String[] kept = new File(pandaDir).list();
		if (kept == null || kept.length == 0)
		{
			// Nothing kept by an earlier start (the first start): no splash; the answer is fetched for the next.
			listener.onError(1012, 0, null);
			return;
		}
		NetWriter netWriter = new NetWriter();
		netWriter.append("clientver", ApplicationInit.versionName);
		netWriter.append("type", AppSettings.getInstance().isGenderMale() ? 1 : 0);
		pullRequest.pullNdData(DataPullRequest.LoadSource.ACT, 1012, netWriter.url(1012), ProtocolData.Response_1012.class,
				null, PANDA_KEY, listener, true);
	}

	/** True when the app of that package name is installed, at that version when one is given. */
	static boolean isRootValid(Context context, String name, String version)
	{
		try
		{
			// A package that isn't installed makes getPackageInfo throw, which returns false; e.g.
			// installed 2.1 against version "2.0" gives false, and an empty version gives true.
			String installed = context.getPackageManager().getPackageInfo(name, 0).versionName;
			return TextUtils.isEmpty(version) || version.equals(installed);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** Fetches an image in the background to the path, where the next start finds it. */
	void downloadImage(final String filePath, final String url)
	{
		// A null or empty url starts nothing, and any file already kept stays as it was.
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		TaskManager.getInstance().getExecutor().submit(new Runnable()
		{
			@Override
			public void run()
			{
				// The download runs on the shared executor and isn't waited for, so the file
				// appears whenever it finishes.
				Downloader.getInstance().download(UrlProcessor.process(url), filePath, 0);
			}
		});
	}

	/** The server's duration, in seconds, in milliseconds. */
	long getDurationMillis(int duration)
	{
		// e.g. 5 gives 5000 and 0 or less gives 3000; the long multiply keeps large values from
		// overflowing int.
		return duration > 0 ? duration * 1000L : DEFAULT_DURATION;
	}

	/** The advert kept could not show (out of its time, or no answer): it goes, the next fetch keeps the current one. */
	void markFailed(String pandaKey, String advertPath)
	{
		// Only the advert file is removed; the root-info images in the directory stay.
		new File(advertPath).delete();
	}
}

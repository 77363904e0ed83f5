/*
 * Static entry points for page requests. init stores one data puller and a cache flag shared by
 * every caller, and pullData uses them to fetch the pay information of an address. pullPayInfo
 * builds a book and chapter query and goes through the puller it is handed. resolveUrl is a pure
 * string step.
 */
package com.tormelin.zone.style;

import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.common.image.LoadCallback;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Turns the addresses of store pages into requests: it resolves an action address out of the
 * page's link, and pulls pages and pay information with the data puller the last page screen set.
 */
public class StyleUrlResolver
{
	/** The action of the monthly pay information. */
	public static final int ACTION_PAY_INFO = 10011;
	private static DataPullRequest dataPullover;
	private static boolean useCache;

	/** Sets the data puller (and whether it may answer from its cache) page requests go through. */
	public static void init(DataPullRequest pullover, boolean cache, Object unused)
	{
		dataPullover = pullover;
		useCache = cache;
	}

	/**
	 * The address to run: an action address ("ndaction:...") held inside a link stands for the
	 * link; other addresses come back trimmed.
	 */
	public static String resolveUrl(String url)
	{
		if (url == null)
		{
			return "";
		}
		String trimmed = url.trim();
		int action = trimmed.indexOf("ndaction:");
		// A text starting with the prefix (index 0) comes back whole, "see ndaction:x" gives
		// "ndaction:x", and a text without the prefix comes back trimmed.
		return action > 0 ? trimmed.substring(action) : trimmed;
	}

	/** Pulls the pay information of an address (a page or a chapter); the result is a Response_10011. */
	@SuppressWarnings("unchecked")
	public static void pullData(String url, boolean cache, LoadCallback callback)
	{
		// The page that set its puller may be closed (its puller destroyed) when the reader asks.
		DataPullRequest pullover = dataPullover != null && !dataPullover.isDestroyed() ? dataPullover : new DataPullRequest();
		// The cache is used when either the caller or init asked for it.
		pullover.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_PAY_INFO, UrlProcessor.process(url),
				ProtocolData.Response_10011.class, null, null, callback, cache || useCache);
	}

	/** Pulls the monthly pay information of a book's chapter for the signed-in user. */
	@SuppressWarnings("unchecked")
	public static void pullPayInfo(DataPullRequest pullover, String bookId, String chapterId, boolean cache, LoadCallback callback)
	{
		// Unlike pullData, this ignores init's puller and cache flag; the query carries bookid and
		// chapter and is formed by NetWriter for action 10011.
		NetWriter writer = new NetWriter();
		writer.append("bookid", bookId);
		writer.append("chapter", chapterId);
		pullover.pullNdData(DataPullRequest.LoadSource.ACT, ACTION_PAY_INFO, writer.url(ACTION_PAY_INFO),
				ProtocolData.Response_10011.class, null, null, callback, cache);
	}

	/** Lets go of this screen's page work. */
	public void destroy()
	{
	}
}

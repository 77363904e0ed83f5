/*
 * Sends server requests to the shared TaskManager executor and brings their results back through
 * this Handler, so callbacks run on its looper, the main one by default. loadData fetches and
 * parses a result, writes it to the cache or falls back to the cache, and posts a success or
 * failure message. handleMessage then hands that message to the request's callback. After destroy,
 * pending and later messages are dropped, while work already running on the executor still
 * finishes.
 */
package com.tormelin.common.image;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tormelin.bookshelf.BookFileWriter;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.task.TaskManager;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.SuperByteNdData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Asks the server for an action's result and parses it into the caller's class (see
 * {@link NdDataHelper}); results reach the callback on this handler's thread. A result with state
 * 10000 is kept in a cache file; while its lifetime ({@code nextUpdateTimeSpan}) lasts, a request
 * that may use the cache is answered from it without asking the server.
 */
public class DataPullRequest extends Handler implements LoadConstants
{
	/** ACT: a server action's result; QT: other data, cached for ten minutes. */
	public enum LoadSource
	{
		ACT, QT
	}

	/** Extra state a caller hands with a request and gets back with its result. */
	public static class CacheEntry
	{
		public boolean isOverdue;
		public int flag;
	}

	/** One request run on the shared executor. */
	public static abstract class RequestTask implements Callable<Object>
	{
		private final int requestCode;
		private final LoadCallback callback;

		/** Requests run in the order they are sent; the priority is not used. */
		public RequestTask(int requestCode, int priority, LoadCallback callback)
		{
			this.requestCode = requestCode;
			this.callback = callback;
		}

		@Override
		public abstract Object call() throws Exception;

		public LoadCallback getCallback()
		{
			return callback;
		}
	}

	/** A result on its way to the callback: data on success, a status on failure. */
	public static class LoadResult
	{
		final LoadSource source;
		final int requestCode;
		final Object data;
		final CacheEntry entry;
		final LoadCallback callback;
		/**
		 * Stays CODE_NEG_1 on success; loadData sets the HTTP status only on a failure.
		 */
		int status = CODE_NEG_1;

		public LoadResult(LoadSource source, int requestCode, Object data, CacheEntry entry, LoadCallback callback)
		{
			this.source = source;
			this.requestCode = requestCode;
			this.data = data;
			this.entry = entry;
			this.callback = callback;
		}
	}

	/** Passes a fresh cached result on; on a miss or stale cache it asks the server. */
	private class CacheMissCallback implements LoadCallback<Object>
	{
		private final LoadCallback<Object> callback;
		private final LoadTask networkTask;

		CacheMissCallback(LoadCallback<Object> callback, LoadTask networkTask)
		{
			this.callback = callback;
			this.networkTask = networkTask;
		}

		@Override
		public void onPulled(int requestCode, Object data, CacheEntry entry)
		{
			callback.onPulled(requestCode, data, entry);
		}

		@Override
		public void onError(int requestCode, int statusCode, CacheEntry entry)
		{
			// A cache miss never reaches the caller. The prepared network task, built with the
			// caller's callback, is submitted instead.
			TaskManager.getInstance().getExecutor().submit(networkTask);
		}
	}

	/**
	 * Set by destroy and checked on the looper thread before each callback.
	 */
	private boolean destroyed;

	public DataPullRequest()
	{
		this(Looper.getMainLooper());
	}

	public DataPullRequest(Looper looper)
	{
		super(looper);
	}

	/**
	 * Requests an action's result. With useCache a fresh cached result is served without a
	 * request, and a new result is cached; cacheKey names its cache file (null: the url does).
	 */
	@SuppressWarnings("unchecked")
	public <T> void pullNdData(LoadSource source, int requestCode, String url, Class<T> dataClass, CacheEntry entry,
			String cacheKey, LoadCallback<T> callback, boolean useCache)
	{
		// An explicit cacheKey always wins. With none, the url becomes the key only when useCache
		// is set: cacheKey null with useCache true gives the url, and with useCache false gives
		// null.
		String key = cacheKey != null || !useCache ? cacheKey : url;
		// The network task is built first so that the cache path can fall back to it.
		LoadTask network = new LoadTask(this, requestCode, 0, callback, source, 0, url, dataClass, entry, key, null);
		if (useCache)
		{
			// The unchecked cast lets one CacheMissCallback serve any result type.
			TaskManager.getInstance().getExecutor().submit(new CacheLoadTask(this, requestCode, 0,
					new CacheMissCallback((LoadCallback<Object>) callback, network), source, dataClass, key, entry, false, requestCode));
		}
		else
		{
			TaskManager.getInstance().getExecutor().submit(network);
		}
	}

	/**
	 * Sends a body with the request; the callback gets the parsed result in its bundle under
	 * {@link ImageLoaderApi#DATA_KEY} (an empty bundle on failure).
	 */
	public void pullNdData(LoadSource source, int requestCode, final String url, Class<?> dataClass, CacheEntry entry,
			String cacheKey, final ImageLoader.CallBack callBack, byte[] postBody)
	{
		// onRequest runs at once on the calling thread, before the request is queued.
		callBack.onRequest(requestCode, url, null);
		LoadCallback<Object> callback = new LoadCallback<Object>()
		{
			@Override
			public void onPulled(int requestCode, Object data, CacheEntry entry)
			{
				Bundle bundle = new Bundle();
				// The parsed result must be Serializable to go into the bundle; the cast fails
				// otherwise.
				bundle.putSerializable(ImageLoaderApi.DATA_KEY, (Serializable) data);
				callBack.onResponse(requestCode, url, bundle);
			}

			@Override
			public void onError(int requestCode, int statusCode, CacheEntry entry)
			{
				// A failure loses its status: the callback only sees an empty bundle.
				callBack.onResponse(requestCode, url, new Bundle());
			}
		};
		TaskManager.getInstance().getExecutor().submit(new LoadTask(this, requestCode, 0, callback, source, 0, url,
				dataClass, entry, cacheKey, postBody));
	}

	/** The cache key of a request: its url, or its code when the url is not known yet. */
	public String getCache(LoadSource source, int requestCode, String url, CacheEntry entry, Class<?> dataClass)
	{
		// For example, no url and code 7 give "code_7".
		return url != null ? url : "code_" + requestCode;
	}

	/** Asks the server and waits for the parsed result; null on failure. Not on the main thread. */
	@SuppressWarnings("unchecked")
	public <T> T getNdData(LoadSource source, int requestCode, String url, Class<T> dataClass)
	{
		try
		{
			// call runs on this thread and blocks until the server answers or the task fails. No
			// callback is given, so handleMessage drops any message posted for it.
			return (T) new LoadTask(this, requestCode, 0, null, source, 0, url, dataClass, null, null, null).call();
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return null;
		}
	}

	/** Drops every pending result; callbacks are no longer called. */
	public void destroy()
	{
		destroyed = true;
		// Passing null removes every callback and message of this handler, so results already
		// queued never arrive.
		removeCallbacksAndMessages(null);
	}

	public boolean isDestroyed()
	{
		return destroyed;
	}

	/**
	 * Asks the server (POST when a payload is given), parses the answer, caches it under the key
	 * (if any) when its state is 10000 and posts the result. When the server fails, the cached
	 * result under the key is posted in its place; without one the failure is posted with its
	 * HTTP status (-1 when none) and thrown.
	 */
	Object loadData(LoadSource source, int flags, String url, Class dataClass, CacheEntry entry, String key,
			RequestTask task, byte[] payload) throws Exception
	{
		// Stays CODE_NEG_1 when the failure comes before a response, as with a bad address or a
		// timeout.
		int status = CODE_NEG_1;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Fifteen seconds each to connect and to read. A timeout throws and takes the cache
			// fallback below.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (payload != null)
			{
				// Turning output on makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(payload);
				out.close();
			}
			status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
			{
				// A non-200 answer is thrown so that it takes the same cache fallback as a network
				// error.
				throw new IOException("HTTP " + status + " " + url);
			}
			byte[] bytes = readAll(conn.getInputStream());
			conn.disconnect();
			Object data = NdDataHelper.parse(bytes, dataClass);
			// The raw bytes are cached, not the parsed object, so readCache parses them again. A
			// SuperByteNdData result is kept only with state 10000; any other result type is
			// always kept.
			if (key != null && (!(data instanceof SuperByteNdData) || ((SuperByteNdData) data).resultState == 10000))
			{
				FileUtils.writeBytes(bytes, cacheFile(key, dataClass));
			}
			obtainMessage(MSG_LOAD_SUCCESS, new LoadResult(source, task.requestCode, data, entry, task.getCallback())).sendToTarget();
			return data;
		}
		catch (Exception e)
		{
			// Any exception lands here, a parse failure included.
			Object cached = key != null ? readCache(source, dataClass, key) : null;
			if (cached != null)
			{
				obtainMessage(MSG_LOAD_SUCCESS, new LoadResult(source, task.requestCode, cached, entry, task.getCallback())).sendToTarget();
				return cached;
			}
			LoadResult result = new LoadResult(source, task.requestCode, null, entry, task.getCallback());
			result.status = status;
			obtainMessage(MSG_LOAD_FAILED, result).sendToTarget();
			// Rethrown after posting so that the caller of loadData sees the failure too.
			throw e;
		}
	}

	/** The cached result under a key, parsed; null when there is none. */
	Object readCache(LoadSource source, Class dataClass, String key)
	{
		byte[] bytes = FileUtils.readBytes(cacheFile(key, dataClass));
		try
		{
			// A missing file gives null; a file that no longer parses is logged and also gives
			// null.
			return bytes == null ? null : NdDataHelper.parse(bytes, dataClass);
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return null;
		}
	}

	/** True when the cache file under a key is older than its lifetime. */
	boolean isCacheOverdue(String key, long expireMillis)
	{
		long written = 0;
		// Takes the newest file time over every version in the folder. A missing or empty folder
		// leaves 0, so the age is the current time itself and the cache counts as overdue.
		File[] files = cacheDir(key).listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			written = Math.max(written, files[i].lastModified());
		}
		// For example, written at 1,000,000 with a 600,000 lifetime, it is fresh at 1,300,000 (age
		// 300,000) and overdue from 1,600,000 on.
		return System.currentTimeMillis() - written >= expireMillis;
	}

	/** A key's cache folder holds one file per version of the result class. */
	private static File cacheDir(String key)
	{
		return new File(PathUtils.buildPath("/cache/" + BookFileWriter.encodeFileName(key)));
	}

	private static File cacheFile(String key, Class<?> dataClass)
	{
		// A class at table version 3 uses the file "v3", so after a version change no file written
		// under the old version is read.
		return new File(cacheDir(key), "v" + FileUtils.getTableVersion(dataClass));
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
		{
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Messages from other senders, and any message after destroy, are ignored.
		if (destroyed || !(msg.obj instanceof LoadResult))
		{
			return;
		}
		LoadResult result = (LoadResult) msg.obj;
		if (result.callback == null)
		{
			// A request without a callback still posts its result; that result stops here.
			return;
		}
		if (msg.what == MSG_LOAD_SUCCESS)
		{
			result.callback.onPulled(result.requestCode, result.data, result.entry);
		}
		else if (msg.what == MSG_LOAD_FAILED)
		{
			result.callback.onError(result.requestCode, result.status, result.entry);
		}
	}
}

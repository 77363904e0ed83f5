/*
 * Keeps one executor per activity in a map and sends each action address down a path chosen by its
 * parsed name. Readuserdo goes to ReaduserdoNdAction, and openstyle opens StyleActivity with the
 * first argument. Readbyte either opens an online book or downloads the file on the shared task
 * executor and opens it from the main thread. Any other address is fetched once in the background.
 * Readbyte and the background fetch send the handler a message with seq; readuserdo and openstyle
 * do not.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.task.TaskManager;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadUtils;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.util.DisplayUtil;
import com.tormelin.util.file.FileUtils;
import com.tormelin.zone.novelzone.NovelZoneState;
import com.tormelin.zone.style.StyleActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Runs the server's action addresses ("ndaction:name(address,...)") for a screen, one executor a
 * screen: "readbyte" fetches a book and opens it in the reader, "openstyle" opens a store page,
 * "readuserdo" sends a user's action ({@link ReaduserdoNdAction}); any other address is sent to
 * the server and its answer is not read.
 */
public class ActionExecutor
{
	public static final String READ_BYTE = "readbyte";
	public static final String OPEN_STYLE = "openstyle";
	/**
	 * Keyed by activity. All access happens under the class lock, from getInstance and from the
	 * destroy callback.
	 */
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
			// The first request for an activity creates its executor and registers a callback that
			// removes it when that same activity is destroyed. Later calls reuse the stored
			// executor.
			executor = new ActionExecutor(activity);
			executors.put(activity, executor);
			final Activity owner = activity;
			activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityCreated(Activity a, Bundle savedInstanceState)
				{
				}

				@Override
				public void onActivityStarted(Activity a)
				{
				}

				@Override
				public void onActivityResumed(Activity a)
				{
				}

				@Override
				public void onActivityPaused(Activity a)
				{
				}

				@Override
				public void onActivityStopped(Activity a)
				{
				}

				@Override
				public void onActivitySaveInstanceState(Activity a, Bundle outState)
				{
				}

				@Override
				public void onActivityDestroyed(Activity a)
				{
					// Lifecycle callbacks fire for every activity in the application, so only the
					// owner's destruction is acted on.
					if (a == owner)
					{
						synchronized (ActionExecutor.class)
						{
							executors.remove(owner);
						}
						// Each executor registers its own callback, and this removes it once the
						// owner is gone.
						owner.getApplication().unregisterActivityLifecycleCallbacks(this);
					}
				}
			});
		}
		return executor;
	}

	/** Starts the download in the download service. */
	public static void download(Activity activity, DownloadData data)
	{
		DownloadUtils.startDownload(activity, data);
	}

	/** Runs a user's action, telling the callback when it starts and how the server answered. */
	public static void executeAction(Activity activity, String url, String title, Bundle extras,
			ReaduserdoNdAction.ActionCallback callback)
	{
		// A null or empty address does nothing, so the callback hears neither begin nor end.
		if (!TextUtils.isEmpty(url))
		{
			new ReaduserdoNdAction(activity, callback).run(url, extras);
		}
	}

	public void execute(String url, boolean showWaiting)
	{
		execute(null, url, null, null, showWaiting, 0);
	}

	public void execute(String title, String url, String extra, NdActionHandler handler, boolean showWaiting)
	{
		execute(title, url, extra, handler, showWaiting, 0);
	}

	/** Runs the action of the address; seq numbers the screen's actions, the handler hears the end. */
	public void execute(String title, String url, String extra, final NdActionHandler handler, boolean showWaiting, final long seq)
	{
		// A null or empty address returns without telling the handler.
		if (TextUtils.isEmpty(url))
		{
			return;
		}
		NdAction.ActionInfo info = NdAction.ActionInfo.parse(url);
		// An address that is not an action parses to null and gets an empty name, so it falls to
		// the last branch.
		String name = info == null ? "" : info.getActionName();
		if (ReaduserdoNdAction.NAME.equals(name))
		{
			executeAction(activity, url, title, null, null);
		}
		else if (OPEN_STYLE.equals(name))
		{
			Bundle bundle = new Bundle();
			bundle.putString(StyleActivity.EXTRA_CODE_VISIT_URL, info.getUrl());
			bundle.putString(StyleActivity.EXTRA_TITLE, title);
			AbstractActivityGroup.ActivityLauncher.start(activity, StyleActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if (READ_BYTE.equals(name))
		{
			readBook(url, info.getUrl(), showWaiting, handler, seq);
		}
		else
		{
			final String target = UrlProcessor.process(info == null ? url : info.getUrl().split(",")[0]);
			TaskManager.getInstance().getExecutor().submit(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						// The stream is opened only to send the request and closed at once; the
						// body is never read.
						InputStream in = new URL(target).openStream();
						in.close();
					}
					catch (Exception e)
					{
						LogUtils.e(e);
					}
					// Reached after success or failure alike, on the worker thread; the handler's
					// main looper delivers the message on the main thread.
					notifyHandler(handler, seq);
				}
			});
		}
	}

	/** Opens the book of a note (a book read online) in the reader, at the note's place. */
	public void execute(FavoriteEntry entry)
	{
		Intent intent = new Intent(activity, DisplayUtil.getReadActivityClass(null));
		intent.putExtra("absolutePath", entry.getAbsolutePath());
		intent.putExtra("chapterName", entry.getChapterName());
		intent.putExtra("chapterIndex", entry.getChapterIndex());
		intent.putExtra("location", entry.getLocation());
		intent.putExtra("sectOffset", entry.getSectOffset());
		intent.putExtra("actualOffset", (int) entry.getActualOffset());
		activity.startActivity(intent);
	}

	/** Fetches the book of the address into the book folder, then opens it in the reader. */
	private void readBook(final String action, String address, boolean showWaiting, final NdActionHandler handler, final long seq)
	{
		final String target = UrlProcessor.process(address);
		String name = Uri.parse(target).getQueryParameter("name");
		// Set whether or not the fetch later succeeds; it is null when the address has no bookid.
		NovelZoneState.setBookId(Uri.parse(target).getQueryParameter("bookid"));
		if (address.startsWith("?"))
		{
			// An online book (a book id, no file): the reader loads its chapters.
			activity.startActivity(new Intent(activity, DisplayUtil.getReadActivityClass(action)).putExtra("web_book_id",
					Uri.parse(target).getQueryParameter("bookid")));
			notifyHandler(handler, seq);
			return;
		}
		final File file = new File(PathUtils.getBookPath(), name != null ? name : Uri.parse(target).getLastPathSegment());
		// Waiting is shown only when asked for and only on a BaseActivity. It is hidden on the
		// main thread whatever the outcome.
		if (showWaiting && activity instanceof BaseActivity)
		{
			((BaseActivity) activity).showWaiting(false, 0, true);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		TaskManager.getInstance().getExecutor().submit(new Runnable()
		{
			@Override
			public void run()
			{
				boolean ok;
				try
				{
					// The trailing separator makes the prefix test match the folder itself, so a
					// sibling such as "books2" does not pass as "books". A name like "../x"
					// resolves outside the folder and throws, which skips the reader.
					String base = new File(PathUtils.getBookPath(), ".").getCanonicalPath() + File.separator;
					if (!file.getCanonicalPath().startsWith(base))
					{
						throw new IOException("Book file is not in the book folder: " + file);
					}
					file.getParentFile().mkdirs();
					FileUtils.writeFile(new URL(target).openStream(), file);
					BookShelfItems.addBookFile(file);
					ok = true;
				}
				catch (Exception e)
				{
					LogUtils.e(e);
					ok = false;
				}
				final boolean done = ok;
				main.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (activity instanceof BaseActivity)
						{
							((BaseActivity) activity).hideWaiting();
						}
						// The reader opens only if the fetch succeeded and the screen is not
						// finishing, for example after it was closed during the download.
						if (done && !activity.isFinishing())
						{
							Intent intent = new Intent(activity, DisplayUtil.getReadActivityClass(action));
							intent.putExtra("absolutePath", file.getAbsolutePath());
							intent.putExtra("code_visit_url", action);
							activity.startActivity(intent);
						}
					}
				});
				// This message and the posted runnable both go to the main looper, and the
				// runnable was queued first.
				notifyHandler(handler, seq);
			}
		});
	}

	private static void notifyHandler(NdActionHandler handler, long seq)
	{
		if (handler != null)
		{
			// seq is narrowed to int as arg1, so only its low 32 bits reach the handler; the
			// message's what is 0.
			handler.obtainMessage(0, (int) seq, 0).sendToTarget();
		}
	}
}

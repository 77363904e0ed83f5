/*
 * Queues downloads and runs them one at a time on a single background thread, and reports every
 * change to listeners on the main thread. A download arrives by start intent or through the bound
 * client into addDownload, which wraps it in a DownloadTask. The task reports back through
 * onTaskDone, which removes it, finishes it on success and stops the service once the queue is
 * empty. The task list is guarded by the service's lock, because tasks, callers and the main
 * thread all reach it.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.setting.SettingContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's downloads one after another. Screens bind it for a {@link DownloadClient};
 * {@link DownloadUtils#startDownload} starts it with a download. A finished download is handed to
 * {@link DownloadData#onDownloadFinished()}, which puts it where its type belongs; the service
 * stops itself when nothing is left to fetch.
 */
public class DownloadManagerService extends Service
{
	/** Whether a download is queued or under way. */
	public static volatile boolean busy;
	/**
	 * Iterated from a copy on the main thread, so a listener that removes itself during its
	 * callback does not break the loop.
	 */
	final ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	/**
	 * Queued and running tasks; a task leaves only when it is deleted or when its outcome reaches
	 * the main thread.
	 */
	private final ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
	/**
	 * One worker thread, so downloads run strictly one after another, in the order they were
	 * submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final DownloadClient client = new DownloadClient(this);
	/**
	 * Numbers downloads from 0 in arrival order; it changes only under the service lock.
	 */
	private int nextTaskId;

	@Override
	public IBinder onBind(Intent intent)
	{
		return client;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent, or one without the extra, carries no download.
		DownloadData data = intent == null ? null : (DownloadData) intent.getParcelableExtra(DownloadUtils.EXTRA_DATA);
		if (data != null)
		{
			addDownload(data);
		}
		else if (tasks.isEmpty())
		{
			// Started with nothing to do: stop at once unless downloads are still pending.
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Queued tasks that have not begun are abandoned, and the running one is interrupted.
		executor.shutdownNow();
		super.onDestroy();
	}

	/** Queues the download unless the same address is already queued. */
	synchronized void addDownload(DownloadData data)
	{
		// Two null addresses count as equal here, because TextUtils.equals treats them alike.
		for (DownloadTask task : tasks)
		{
			if (TextUtils.equals(task.data.getUrl(), data.getUrl()))
			{
				return;
			}
		}
		data.setTaskId(nextTaskId++);
		data.setState(DownloadData.STATE_PENDING);
		DownloadTask task = new DownloadTask(this, data);
		tasks.add(task);
		busy = true;
		notifyListeners(data);
		executor.submit(task);
	}

	synchronized void deleteDownload(int type, String remark)
	{
		// Loops over a copy because matching tasks are removed from the list inside the loop;
		// every task with the same type and remark goes.
		for (DownloadTask task : new ArrayList<DownloadTask>(tasks))
		{
			if (task.data.getType() == type && TextUtils.equals(task.data.getRemark(), remark))
			{
				// A queued task that sees this flag skips its run. A running one cannot pass its
				// success check, and its late outcome is dropped in onTaskDone.
				task.cancelled = true;
				tasks.remove(task);
				if (!TextUtils.isEmpty(task.data.getFilePath()))
				{
					new File(task.data.getFilePath() + ".tmp").delete();
					new File(task.data.getFilePath()).delete();
				}
				notifyListeners(task.data);
			}
		}
		// Drops to false once the last task is deleted.
		busy = !tasks.isEmpty();
	}

	synchronized List<DownloadData> getDownloads()
	{
		ArrayList<DownloadData> list = new ArrayList<DownloadData>();
		for (DownloadTask task : tasks)
		{
			list.add(task.data);
		}
		return list;
	}

	/** Called on the task's thread; the rest happens on the main thread. */
	void onTaskDone(final DownloadTask task, final boolean ok)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				synchronized (DownloadManagerService.this)
				{
					// Already removed by deleteDownload, which told the listeners then, so this
					// outcome is dropped.
					if (!tasks.remove(task))
					{
						return;
					}
				}
				if (ok)
				{
					task.data.onDownloadFinished();
					// 下载完成提示音: the notification sound
					Ringtone tone = SettingContent.getInstance().isDownloadSound() ? RingtoneManager.getRingtone(DownloadManagerService.this,
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)) : null;
					if (tone != null)
					{
						tone.play();
					}
				}
				notifyListeners(task.data);
				if (tasks.isEmpty())
				{
					busy = false;
					stopSelf();
				}
			}
		});
	}

	/** The listeners hear it on the main thread, whichever thread asked. */
	private void notifyListeners(final DownloadData data)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (DownloadListener listener : new ArrayList<DownloadListener>(listeners))
				{
					listener.onDownloadChanged(data);
				}
			}
		});
	}
}

/*
 * Runs load tasks in order on a single background thread. clear tries to interrupt the running
 * task, drops the queued ones and starts a fresh executor for later loads.
 */
package com.tormelin.setting;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the gallery grid's pictures one after another off the main thread; clear drops those not
 * yet loaded.
 */
class ImageLoader
{
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	static synchronized void load(Runnable task)
	{
		executor.execute(task);
	}

	static synchronized void clear()
	{
		executor.shutdownNow();
		executor = Executors.newSingleThreadExecutor();
	}
}

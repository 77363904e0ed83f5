/*
 * Counts the scan tasks handed to the pool. On the worker thread that finishes the last one, it
 * posts an empty message to the adapter's handler, which then shows the results on the main
 * thread. The count rises in execute before a task is queued and falls after each run, so it
 * reaches zero only once every submitted task is done.
 */
package com.tormelin.browser.iconifiedText;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The smart scan's threads: when the last folder task of a scan is through, the adapter's
 * handler is told.
 */
class ScanExecutor extends ThreadPoolExecutor {
	private final FileGroupAdapter adapter;
	private final AtomicInteger pending = new AtomicInteger();

	ScanExecutor(FileGroupAdapter adapter, int core, int max, long keepAlive, TimeUnit unit,
			LinkedBlockingQueue<Runnable> queue) {
		super(core, max, keepAlive, unit, queue);
		this.adapter = adapter;
	}

	@Override
	public void execute(Runnable task) {
		// Raised before the task is queued, so the task's own afterExecute can't run first and
		// bring the count to zero early.
		pending.incrementAndGet();
		try {
			super.execute(task);
		} catch (RuntimeException e) {
			// A rejected task never reaches afterExecute, so its count is taken back here.
			pending.decrementAndGet();
			throw e;
		}
	}

	@Override
	protected void afterExecute(Runnable task, Throwable t) {
		super.afterExecute(task, t);
		// afterExecute also runs when a task throws, so a failed task still counts as through.
		// Tasks submitted after the count reached zero can bring it to zero again and send a
		// second message.
		if (pending.decrementAndGet() == 0) {
			adapter.handler.sendEmptyMessage(0);
		}
	}
}

/*
 * Singleton holding a fixed pool of four worker threads and a weakly keyed set of registered
 * tasks; cancel(poolId) flags every still-referenced task of that pool, and a task leaves the set
 * once it is garbage collected.
 */
package com.tormelin.common.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executor of background loads, and the pools' live tasks (held weakly: a finished
 * task drops out by itself).
 */
public class TaskManager
{
	private static final TaskManager instance = new TaskManager();
	private final ExecutorService executor = Executors.newFixedThreadPool(4);
	/**
	 * WeakHashMap is not thread-safe, so every access to this set goes through this object's lock.
	 */
	private final Set<PoolTask<?>> tasks = Collections.newSetFromMap(new WeakHashMap<PoolTask<?>, Boolean>());

	public static TaskManager getInstance()
	{
		return instance;
	}

	public ExecutorService getExecutor()
	{
		return executor;
	}

	synchronized void register(PoolTask<?> task)
	{
		tasks.add(task);
	}

	/** Cancels every live task of a pool. */
	public void cancel(int poolId)
	{
		ArrayList<PoolTask<?>> live;
		synchronized (this)
		{
			// The set is copied under the lock so that the cancel calls run without holding it.
			live = new ArrayList<PoolTask<?>>(tasks);
		}
		for (PoolTask<?> task : live)
		{
			if (task != null && task.poolId == poolId)
			{
				task.cancel();
			}
		}
	}
}

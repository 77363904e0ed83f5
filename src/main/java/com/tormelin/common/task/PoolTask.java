/*
 * Base of cancellable background work: the constructor registers each task with TaskManager under
 * its pool id, and cancel only raises a flag that the subclass has to check itself.
 */
package com.tormelin.common.task;

import java.util.concurrent.Callable;

/**
 * A task of a pool: registered with the {@link TaskManager} so that its pool can cancel it.
 */
public abstract class PoolTask<T> implements Callable<T>
{
	final int poolId;
	/**
	 * Volatile so that a cancel made on another thread is seen by the worker running call.
	 */
	private volatile boolean cancelled;

	/** Tasks run in the order they are sent; the priority is not used. */
	public PoolTask(int poolId, int priority)
	{
		this.poolId = poolId;
		TaskManager.getInstance().register(this);
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}

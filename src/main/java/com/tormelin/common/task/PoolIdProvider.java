/*
 * A single process-wide counter gives out pool ids; the atomic increment keeps ids distinct across
 * threads, and the first id handed out is 1.
 */
package com.tormelin.common.task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out pool ids, one per task owner, so that an owner's tasks can be cancelled together.
 */
public class PoolIdProvider
{
	private static final PoolIdProvider instance = new PoolIdProvider();
	private final AtomicInteger lastId = new AtomicInteger();

	public static PoolIdProvider getInstance()
	{
		return instance;
	}

	public int nextPoolId()
	{
		return lastId.incrementAndGet();
	}
}

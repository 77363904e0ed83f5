/*
 * One process-wide map guarded by the instance's lock. Entries stay until removed, so a page must
 * remove its own keys. A stored null reads the same as a missing key.
 */
package com.tormelin.common;

import java.util.HashMap;

/** Data kept in memory under a key while a page lives. */
public class CacheManager
{
	private static final CacheManager instance = new CacheManager();
	private final HashMap<String, Object> entries = new HashMap<String, Object>();

	public static CacheManager getInstance()
	{
		return instance;
	}

	public synchronized void put(String key, Object value)
	{
		entries.put(key, value);
	}

	public synchronized Object get(String key)
	{
		return entries.get(key);
	}

	public synchronized void remove(String key)
	{
		entries.remove(key);
	}
}

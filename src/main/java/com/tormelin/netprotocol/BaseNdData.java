/*
 * Holds the paging fields that paged results share: the index and size of the page asked for.
 */
package com.tormelin.netprotocol;

/**
 * Shared parts of the paged results.
 */
public class BaseNdData
{
	/** The page asked for: its index and size. */
	public static class Pagination
	{
		public int pageIndex;
		public int pageSize;
	}
}

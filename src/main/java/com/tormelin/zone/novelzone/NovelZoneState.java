/*
 * Holds one process-wide book id behind the class lock. Readers see the last value set, and reset
 * clears it to null.
 */
package com.tormelin.zone.novelzone;

/**
 * The book last fetched to be read online (by a store's read action); a book opened another way
 * (from a note) clears it.
 */
public class NovelZoneState
{
	private static String bookId;

	public static synchronized String getBookId()
	{
		return bookId;
	}

	public static synchronized void setBookId(String id)
	{
		bookId = id;
	}

	public static synchronized void reset()
	{
		bookId = null;
	}
}

package com.tormelin.bookread;

/**
 * Whether a book is being read aloud now, for the screens that must not disturb it.
 */
public class ListenStatus
{
	private static volatile boolean listening;

	public static void start()
	{
		listening = true;
	}

	public static void stop()
	{
		listening = false;
	}

	public static void setListening(boolean value)
	{
		listening = value;
	}

	public static boolean isListening()
	{
		return listening;
	}
}

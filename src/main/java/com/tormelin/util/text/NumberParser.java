/*
 * Reads whole numbers from server text, treating anything unreadable as 0.
 */
package com.tormelin.util.text;

/**
 * Numbers in the server's text fields.
 */
public class NumberParser
{
	/** The whole number the text holds (spaces around it allowed); 0 when it holds none. */
	public static int parseInt(String text)
	{
		try
		{
			// Catching RuntimeException covers both a null text and a non-number: " 42 " gives 42,
			// and "4.2" gives 0.
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}

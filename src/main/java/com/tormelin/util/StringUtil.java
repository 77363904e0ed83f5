/*
 * Reads numbers from page text, falling back to 0 or false when the text holds none.
 */
package com.tormelin.util;

/** Numbers read from the pages' texts. */
public class StringUtil
{
	/** The number a text holds; 0 when it holds none. */
	public static float parseFloat(String text)
	{
		try
		{
			// trim allows spaces around the number, while "1,5" or "" gives 0.
			return text == null ? 0 : Float.parseFloat(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static boolean isNumeric(String text)
	{
		// True only for one or more ASCII digits, so "" and "-1" give false.
		return text != null && text.matches("\\d+");
	}
}

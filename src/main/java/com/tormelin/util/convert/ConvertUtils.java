package com.tormelin.util.convert;

/** Values read from the server's texts and flags. */
public class ConvertUtils
{
	/** The number a text holds; 0 when it holds none. */
	public static int toInt(String text)
	{
		try
		{
			return text == null ? 0 : Integer.parseInt(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public static boolean toBoolean(int flag)
	{
		return flag == 1;
	}
}

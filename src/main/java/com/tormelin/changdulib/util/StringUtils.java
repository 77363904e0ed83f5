package com.tormelin.changdulib.util;

/**
 * String helpers.
 */
public class StringUtils
{
	/** True for null, empty or blank text. */
	public static boolean isEmpty(String s)
	{
		return s == null || s.trim().length() == 0;
	}
}

/*
 * Null-safe string checks. isEmpty treats whitespace-only text as empty. isNumeric takes ASCII
 * digits only, so "-1", "1.5" and full-width digits are false.
 */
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

	/** True for text of digits only (not empty). */
	public static boolean isNumeric(String s)
	{
		return s != null && s.matches("\\d+");
	}
}

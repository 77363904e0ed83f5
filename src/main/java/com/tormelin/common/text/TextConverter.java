/*
 * Converts text with the ICU "Hans-Hant" transliterator, created on first use and shared behind
 * the class lock; a null text comes back as null.
 */
package com.tormelin.common.text;

import android.icu.text.Transliterator;

/**
 * Turns simplified Chinese characters into traditional ones.
 */
public class TextConverter
{
	private static Transliterator transliterator;

	public static synchronized String convert(String text)
	{
		if (text == null)
		{
			return null;
		}
		if (transliterator == null)
		{
			transliterator = Transliterator.getInstance("Hans-Hant");
		}
		return transliterator.transliterate(text);
	}
}

/*
 * Offers decode, which always throws UnsupportedOperationException, so no caller may use it while
 * schemes stay plain text.
 */
package com.tormelin.util;

/**
 * The decoder of colour schemes kept encoded. The project keeps its schemes as plain text
 * (AppConfig.schemeEncoded is false), so the settings never call for it, and no decoder is
 * written.
 */
public class TextCipher
{
	public String decode(String text)
	{
		throw new UnsupportedOperationException("colour schemes are kept as plain text");
	}
}

/*
 * Small helpers for building request addresses.
 */
package com.tormelin.download;

import android.net.Uri;

/**
 * Pieces of request addresses.
 */
public class UrlUtils
{
	public static String encodeUrl(String text)
	{
		return Uri.encode(text);
	}

	/** A query parameter to append to an address: {@code &name=value}. */
	public static String addParam(String name, String value)
	{
		// The value is appended as given; encodeUrl escapes it when needed.
		return "&" + name + "=" + value;
	}
}

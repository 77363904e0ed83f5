/*
 * Joins entries with '&' in the order given and encodes the whole text as UTF-8 bytes.
 */
package com.tormelin.request;

import java.io.UnsupportedEncodingException;

/**
 * A form body: {@code name=value&name=value} in UTF-8, values as the caller gives them.
 */
public class FormParams
{
	public static class Entry
	{
		final String name;
		final String value;

		public Entry(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Called with no entries, it returns an empty array.
	 */
	public static byte[] toBytes(Entry... entries) throws UnsupportedEncodingException
	{
		StringBuilder body = new StringBuilder();
		for (Entry entry : entries)
		{
			// There is no separator before the first entry, and names and values are written as
			// they are: Entry("a","1") and Entry("b","x y") give "a=1&b=x y".
			body.append(body.length() > 0 ? "&" : "").append(entry.name).append('=').append(entry.value);
		}
		return body.toString().getBytes("UTF-8");
	}
}

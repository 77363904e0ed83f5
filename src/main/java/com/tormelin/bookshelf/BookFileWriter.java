package com.tormelin.bookshelf;

/**
 * Book file naming.
 */
public class BookFileWriter
{
	/**
	 * A file name for any key: characters other than letters, digits, '.', '-' and '_' become '_',
	 * long names keep their end, and the key's hash keeps different keys apart.
	 */
	public static String encodeFileName(String key)
	{
		String name = key.replaceAll("[^\\w.-]", "_");
		if (name.length() > 100)
		{
			name = name.substring(name.length() - 100);
		}
		return name + "_" + Integer.toHexString(key.hashCode());
	}
}

/*
 * Every path yields a ZipArchive whatever its extension; the file is only opened when a list is
 * asked for.
 */
package com.tormelin.browser.compressfile;

/**
 * Opens the archive at a path (a zip).
 */
public class CompressFileFactory
{
	public static CompressFile create(String path)
	{
		return new ZipArchive(path);
	}
}

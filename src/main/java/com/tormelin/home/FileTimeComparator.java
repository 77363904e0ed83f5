/*
 * Compares two files by last-modified time with Long.compare; a missing file reads as 0 and so
 * sorts first.
 */
package com.tormelin.home;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the download cache oldest first, so that trimming removes the oldest files.
 */
class FileTimeComparator implements Comparator<File>
{
	final DownloadCacheTrimmer trimmer;

	FileTimeComparator(DownloadCacheTrimmer trimmer)
	{
		this.trimmer = trimmer;
	}

	@Override
	public int compare(File a, File b)
	{
		return Long.compare(a.lastModified(), b.lastModified());
	}
}

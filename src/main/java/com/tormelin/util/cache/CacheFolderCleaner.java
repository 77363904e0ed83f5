/*
 * Finds, sizes and deletes files below a folder through a breadth-first walk that is filtered at
 * every level. computeSize and delete both build the full list with listFiles first and then act
 * on it. The shared scanAborted flag can cut that walk short from another thread, so an aborted
 * scan gives a partial size or deletes only part of the files.
 */
package com.tormelin.util.cache;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Walks the app's cache folders: lists, sizes and deletes the files a filter accepts. A scan
 * stops early once scanAborted is set.
 */
public class CacheFolderCleaner
{
	public static volatile boolean scanAborted;
	public static volatile boolean scanning;

	/** Hears a cleaning: called on the main thread when it is over, with the bytes freed. */
	public interface CleanListener
	{
		void onCleaned(long freedBytes);
	}

	/** "0 B", "12.3 KB", "4.5 MB", "1.2 GB". */
	public static String formatSize(long bytes)
	{
		if (bytes < 1024)
		{
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double size = bytes / 1024.0;
		int unit = 0;
		// Divides by 1024 until the size is under 1024 or the unit is GB. So 1536 bytes is "1.5
		// KB", and larger sizes stay in GB, such as "2048.0 GB".
		while (size >= 1024 && unit < units.length - 1)
		{
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/** The files and folders under the folder, at any depth, that the filter accepts. */
	public static LinkedList<File> listFiles(File dir, FileFilter filter)
	{
		LinkedList<File> found = new LinkedList<File>();
		LinkedList<File> dirs = new LinkedList<File>();
		dirs.add(dir);
		while (!dirs.isEmpty() && !scanAborted)
		{
			// The filter also decides which folders are entered, so a folder it rejects is never
			// walked. listFiles returns null for an unreadable folder, which is then skipped.
			File[] files = dirs.removeFirst().listFiles(filter);
			if (files == null)
			{
				continue;
			}
			for (File file : files)
			{
				found.add(file);
				if (file.isDirectory())
				{
					dirs.add(file);
				}
			}
		}
		return found;
	}

	/** The bytes of the files under the folder that the filter accepts. */
	public static long computeSize(File dir, FileFilter filter)
	{
		long size = 0;
		for (File file : listFiles(dir, filter))
		{
			if (file.isFile())
			{
				size += file.length();
			}
		}
		return size;
	}

	/** Deletes the files under the folder that the filter accepts; the bytes freed. */
	public static long delete(File dir, FileFilter filter)
	{
		long freed = 0;
		for (File file : listFiles(dir, filter))
		{
			// The length is read before deleting, because a deleted file reports 0. Folders are
			// listed but never deleted, and a failed delete frees nothing.
			long length = file.length();
			if (file.isFile() && file.delete())
			{
				freed += length;
			}
		}
		return freed;
	}
}

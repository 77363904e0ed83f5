/*
 * Brings the shelf in line with a folder tree in one pass. collect walks the tree, records every
 * file path it sees and queues those the database reports as missing. scan then deletes shelf rows
 * under the folder whose files were not seen and inserts the queued entries, returning
 * insertItems' result.
 */
package com.tormelin.bookshelfdb;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finds the book files in a folder (and its subfolders) that the shelf does not know yet, and the
 * shelf rows whose files are gone.
 */
public class ShelfScanner
{
	/** One book file to add to the shelf. */
	public static class ShelfScanEntry
	{
		public String filePath;

		ShelfScanEntry(String filePath)
		{
			this.filePath = filePath;
		}
	}

	/**
	 * Adds the new files under dir that the filter accepts to the shelf and drops the rows of book
	 * files under dir that no longer exist; false when the folder cannot be read.
	 */
	public static boolean scan(BookShelfDbHelper db, File dir, FileFilter filter)
	{
		if (dir == null || !dir.isDirectory())
		{
			return false;
		}
		ArrayList<ShelfScanEntry> found = new ArrayList<ShelfScanEntry>();
		HashSet<String> onDisk = new HashSet<String>();
		collect(db, dir, filter, found, onDisk);
		ArrayList<String> gone = new ArrayList<String>();
		// The trailing slash keeps a sibling such as /books2 from matching /books, while paths in
		// subfolders still match.
		String prefix = dir.getAbsolutePath() + "/";
		for (String path : db.getVisiblePaths())
		{
			if (path.startsWith(prefix) && !onDisk.contains(path))
			{
				gone.add(path);
			}
		}
		db.deleteItemsByPath(gone);
		return db.insertItems(found);
	}

	private static void collect(BookShelfDbHelper db, File dir, FileFilter filter, ArrayList<ShelfScanEntry> found,
			HashSet<String> onDisk)
	{
		// The filter also decides which subfolders are walked: one that rejects directories keeps
		// the walk at the top level.
		File[] files = dir.listFiles(filter);
		// listFiles gives null for a folder it can't read, and that folder is skipped without
		// error.
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				collect(db, file, filter, found, onDisk);
			}
			else
			{
				onDisk.add(file.getAbsolutePath());
				if (db.isPathMissing(file.getAbsolutePath()))
				{
					found.add(new ShelfScanEntry(file.getAbsolutePath()));
				}
			}
		}
	}
}

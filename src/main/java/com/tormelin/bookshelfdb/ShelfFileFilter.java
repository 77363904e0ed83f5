/*
 * Accepts an entry only when it is a plain file, so any listing filtered through it contains no
 * directories.
 */
package com.tormelin.bookshelfdb;

import java.io.File;
import java.io.FileFilter;

/**
 * Picks the shelf files that versions before 5 kept beside the database: every plain file in the
 * old shelf folder.
 */
class ShelfFileFilter implements FileFilter
{
	final BookShelfDbHelper dbHelper;

	ShelfFileFilter(BookShelfDbHelper helper)
	{
		dbHelper = helper;
	}

	@Override
	public boolean accept(File file)
	{
		return file.isFile();
	}
}

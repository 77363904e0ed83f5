/*
 * Accepts every folder, so a scan can go down into it, and any file that BookIdUtils recognises as
 * a book by its path.
 */
package com.tormelin.setting;

import com.tormelin.bookread.record.BookIdUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * The folders and book files under the book folder: the books whose cache files stay.
 */
class BookFileFilter implements FileFilter
{
	@Override
	public boolean accept(File file)
	{
		return file.isDirectory() || BookIdUtils.isBookFile(file.getPath());
	}
}

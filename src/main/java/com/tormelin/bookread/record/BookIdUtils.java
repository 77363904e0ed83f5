/*
 * Writes and reads the small properties files, named '<name>.ndl' in the book folder, that stand
 * for online books on the shelf. saveBookInfo stores the id, name, type and reading address as
 * UTF-8 properties; parseBookInfo reads only the id and name back. getBookRecord takes the id from
 * such a file when there is one, and otherwise asks the shelf database by path.
 */
package com.tormelin.bookread.record;

import android.text.TextUtils;

import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;
import java.util.Properties;

/**
 * Books of the server on the shelf: an online book stands in the book folder as a small ".ndl"
 * file that names it (id, name, type, reading address); other files get their id from the shelf.
 */
public class BookIdUtils
{
	private static final String EXTENSION = ".ndl";

	/** Whether the file is an online book's entry, which carries its book id. */
	public static boolean isBookFile(String path)
	{
		// Only the extension is checked, ignoring case. A null path is never an entry.
		return path != null && path.toLowerCase(Locale.US).endsWith(EXTENSION);
	}

	/** Writes the online book's entry and puts it on the shelf. */
	public static void addOnlineBook(boolean replace, String name, String bookId, int type, String readOnlineHref, boolean notify)
	{
		// Also reached when an existing entry is kept, because saveBookInfo returns true then; the
		// shelf gets the file either way.
		if (saveBookInfo(replace, name, bookId, type, readOnlineHref, -1, 0, notify))
		{
			BookShelfItems.addBookFile(getEntryFile(name));
		}
	}

	/**
	 * Writes the entry of an online book, {@code <name>.ndl} in the book folder; an existing entry
	 * is kept unless replace is set. The chapter, offset and notify values are not kept here.
	 * False when it can't be written.
	 */
	public static boolean saveBookInfo(boolean replace, String name, String bookId, int type, String readOnlineHref, int chapter,
			int offset, boolean notify)
	{
		File file = getEntryFile(name);
		if (file.exists() && !replace)
		{
			// A kept entry counts as success even though nothing was written.
			return true;
		}
		Properties info = new Properties();
		// String.valueOf turns a null id or address into the text 'null', and parseBookInfo later
		// returns that text as it is.
		info.setProperty("bookId", String.valueOf(bookId));
		info.setProperty("name", String.valueOf(name));
		info.setProperty("type", String.valueOf(type));
		info.setProperty("readOnlineHref", String.valueOf(readOnlineHref));
		try
		{
			// Creates the book folder when it is missing.
			file.getParentFile().mkdirs();
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			info.store(out, null);
			out.close();
			return true;
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return false;
		}
	}

	/** The record of a book file: an entry's own id, else the id the shelf holds for the file. */
	public static BookRecord getBookRecord(String path)
	{
		BookRecord record = new BookRecord();
		BookInfo info = parseBookInfo(path);
		record.bookId = info == null ? null : info.getBookId();
		// An empty or missing id in the entry also falls back to the shelf lookup by path.
		if (TextUtils.isEmpty(record.bookId))
		{
			BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(path);
			record.bookId = item == null ? null : item.bookId;
		}
		return record;
	}

	/** The id and name an online book's entry file holds; null for any other file. */
	public static BookInfo parseBookInfo(String path)
	{
		// Paths that are not entries, and entries that are not regular files, return null without
		// being read. A read or parse failure is logged and also returns null.
		if (!isBookFile(path) || !new File(path).isFile())
		{
			return null;
		}
		try
		{
			Properties info = new Properties();
			Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
			info.load(in);
			in.close();
			return new BookInfo(info.getProperty("bookId"), info.getProperty("name"));
		}
		catch (Exception e)
		{
			LogUtils.e(e);
			return null;
		}
	}

	private static File getEntryFile(String name)
	{
		// The folder is whatever PathUtils reports at call time, and the name is used as a file
		// name unchanged.
		return new File(PathUtils.getBookPath(), name + EXTENSION);
	}
}

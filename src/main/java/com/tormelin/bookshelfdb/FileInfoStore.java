/*
 * Stores bookmarks and notes in one table and the last-read position per path in another, both in
 * one SQLite file. Notes get an autoincrement id and are found by id lists, by a book's name,
 * serial number and url, or by web book id. They come back newest first as raw cursors that
 * callers read by column index. Book matching treats null and empty text as equal, and args
 * prepares the bound values for that. The two reading-record lookups don't touch these tables and
 * take readTime from the shelf helper.
 */
package com.tormelin.bookshelfdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.favorite.model.FavoriteBook;

import java.util.ArrayList;

/**
 * The bookmarks and notes of the books. The column order is the one the note lists read by
 * index.
 */
public class FileInfoStore extends SQLiteOpenHelper
{
	private static final String TABLE = "book_note";
	/** Where each book was left: one row per book file (or online book id). */
	private static final String HISTORY = "read_history";

	FileInfoStore()
	{
		super(ApplicationInit.appContext, "file_info.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The order matters: note queries use a null projection, so cursor indexes follow this
		// list, with _id at 0.
		db.execSQL("create table " + TABLE + " (_id integer primary key autoincrement, path text, archive_path text,"
				+ " location long, sect_offset int, mark_type int, mark_time long, url text, percent int,"
				+ " serial_number text, chapter_index int, chapter_name text, book_name text, excerpt text, note text,"
				+ " web_book_id text, content text, actual_offset long, end_offset long, chapter_count int, site_id text)");
		// path is the primary key, so saveReadPosition keeps one row per path.
		db.execSQL("create table " + HISTORY + " (path text primary key, book_id text, chapter_index int, chapter_name text,"
				+ " location long, percent int, read_time long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Keeps a bookmark (no excerpt) or a note of a book; its path is kept relative to the storage
	 * root. The new row's id.
	 */
	public long addNote(FavoriteEntry entry)
	{
		ContentValues values = new ContentValues();
		// The path is stored relative, while deleteBook compares path to its argument exactly, so
		// that argument must be in the same relative form to match these rows.
		values.put("path", PathUtils.toRelativePath(entry.getAbsolutePath()));
		values.put("archive_path", entry.getArchivePath());
		values.put("location", entry.getLocation());
		values.put("sect_offset", entry.getSectOffset());
		// 0 marks a bookmark (no excerpt) and 1 a note with an excerpt.
		values.put("mark_type", entry.getExcerpt() == null ? 0 : 1);
		values.put("mark_time", entry.getMarkTime());
		values.put("percent", entry.getPercent());
		values.put("serial_number", entry.getSerialNumber());
		values.put("chapter_index", entry.getChapterIndex());
		values.put("chapter_name", entry.getChapterName());
		values.put("book_name", entry.getBookName());
		values.put("excerpt", entry.getExcerpt());
		values.put("note", entry.getNote());
		values.put("web_book_id", entry.getWebBookId());
		values.put("actual_offset", entry.getActualOffset());
		values.put("end_offset", entry.getEndOffset());
		values.put("chapter_count", entry.getChapterCount());
		values.put("site_id", entry.getSiteId());
		// insert returns -1 when the row can't be written.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/** The ids of all bookmarks and notes, comma-separated ("" when there is none). */
	public String getNoteIds()
	{
		StringBuilder ids = new StringBuilder();
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"_id"}, null, null, null, null, null);
		while (c.moveToNext())
		{
			// A separator is added before every id except the first, so ids 3, 7 and 9 give
			// "3,7,9".
			ids.append(ids.length() == 0 ? "" : ",").append(c.getInt(0));
		}
		c.close();
		return ids.toString();
	}

	/** The reading record of the shelf's book at that path; null when it is not on the shelf. */
	public FavoriteBook queryByPath(String path)
	{
		BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(path);
		// Only readTime is taken from the shelf item.
		return item == null ? null : new FavoriteBook(item.readTime);
	}

	/** The reading record of the book of that id: its latest read on the shelf; null if none. */
	public FavoriteBook queryByBookId(String bookId)
	{
		ArrayList<BookItem> items = CacheFactory.getBookShelfDbHelper().getItemsByBookId(bookId);
		// A null list gives null, but an empty list gives a record with readTime 0.
		if (items == null)
		{
			return null;
		}
		long readTime = 0;
		for (BookItem item : items)
		{
			// Keeps the largest readTime across the items: 100 and 250 give 250.
			readTime = Math.max(readTime, item.readTime);
		}
		return new FavoriteBook(readTime);
	}

	public boolean updateNote(String note, int id)
	{
		ContentValues values = new ContentValues();
		values.put("note", note);
		// True when at least one row had that id.
		return getWritableDatabase().update(TABLE, values, "_id=?", new String[] {String.valueOf(id)}) > 0;
	}

	public void deleteNote(int id)
	{
		getWritableDatabase().delete(TABLE, "_id=?", new String[] {String.valueOf(id)});
	}

	public void deleteChapterNotes(String bookName, String serialNum, String url, int chapterIndex, String chapterName)
	{
		// Matches the book on byBook's three fields, then on chapter index and name, with the name
		// under the same null-equals-empty rule. args must follow the placeholder order: book
		// name, serial number, url, index, chapter name.
		getWritableDatabase().delete(TABLE, byBook() + " and chapter_index=? and ifnull(chapter_name,'')=ifnull(?,'')",
				args(bookName, serialNum, url, String.valueOf(chapterIndex), chapterName));
	}

	/** Deletes the notes of the comma-separated ids. */
	public void deleteNotes(String commaIds)
	{
		// Builds one placeholder per id and binds the ids as strings: "4,5" becomes _id in (?,?)
		// with {"4","5"}. An empty string splits into a single empty id, which matches no row.
		String[] ids = commaIds.split(",");
		getWritableDatabase().delete(TABLE, "_id in (" + placeholders(ids.length) + ")", ids);
	}

	public Cursor queryNotesByIds(String commaIds)
	{
		String[] ids = commaIds.split(",");
		return getReadableDatabase().query(TABLE, null, "_id in (" + placeholders(ids.length) + ")", ids, null, null,
				"mark_time desc");
	}

	public Cursor queryNotesByBook(String bookName, String serialNum, String url)
	{
		// The caller must close the returned cursor.
		return getReadableDatabase().query(TABLE, null, byBook(), args(bookName, serialNum, url), null, null,
				"mark_time desc");
	}

	public Cursor queryNotesByWebBookId(String webBookId)
	{
		return getReadableDatabase().query(TABLE, null, "web_book_id=?", new String[] {webBookId}, null, null,
				"mark_time desc");
	}

	/** Forgets the notes of a book file. */
	public void deleteBook(String path)
	{
		// Only notes are removed; the read_history row for the same path stays.
		getWritableDatabase().delete(TABLE, "path=?", new String[] {path});
	}

	/** Keeps where the book was left, and when. */
	public void saveReadPosition(String path, String bookId, int chapterIndex, String chapterName, long location, int percent)
	{
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("book_id", bookId);
		values.put("chapter_index", chapterIndex);
		values.put("chapter_name", chapterName);
		values.put("location", location);
		values.put("percent", percent);
		values.put("read_time", System.currentTimeMillis());
		// replace on the path key overwrites the previous position and sets read_time to the
		// current time.
		getWritableDatabase().replace(HISTORY, null, values);
	}

	/** Where the book was left: {chapter index, location}; null when it was never read. */
	public long[] getReadPosition(String path)
	{
		Cursor c = getReadableDatabase().query(HISTORY, new String[] {"chapter_index", "location"}, "path=?",
				new String[] {path}, null, null, null);
		try
		{
			// chapter_index is widened to long to share the array: {2, 1345} means chapter 2 at
			// location 1345.
			return c.moveToFirst() ? new long[] {c.getInt(0), c.getLong(1)} : null;
		}
		finally
		{
			c.close();
		}
	}

	private static String byBook()
	{
		// ifnull on both sides makes a stored null equal a null or empty argument, which a plain =
		// comparison would never match.
		return "ifnull(book_name,'')=ifnull(?,'') and ifnull(serial_number,'')=ifnull(?,'') and ifnull(url,'')=ifnull(?,'')";
	}

	/** The values bound for ifnull(?,''): a null one as "" (SQLite binds no null). */
	private static String[] args(String... values)
	{
		// Replaces nulls with "" in the caller's array itself and returns that same array; with
		// varargs, that is the array built for the call.
		for (int i = 0; i < values.length; i++)
		{
			values[i] = values[i] == null ? "" : values[i];
		}
		return values;
	}

	private static String placeholders(int count)
	{
		// Starts with one "?", so a count of 1 gives "?" and 3 gives "?,?,?"; a count of 0 still
		// gives one mark.
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < count; i++)
		{
			marks.append(",?");
		}
		return marks.toString();
	}
}

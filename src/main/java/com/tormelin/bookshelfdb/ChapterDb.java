/*
 * Holds two SQLite tables in one file: split progress per book file and chapter name, and online
 * chapters saved on the device, keyed by book id and chapter index. Both writers use replace on
 * these composite primary keys, so writing the same key again overwrites the whole row.
 * CacheFactory makes the single instance and forwards queryChapter to it.
 */
package com.tormelin.bookshelfdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;

/**
 * How far the chapters of a book file have been split: one row per file and chapter; and the
 * chapters of online books kept on this device.
 */
public class ChapterDb extends SQLiteOpenHelper
{
	private static final String TABLE = "chapter_split";
	/** The chapters of online books kept on this device. */
	private static final String CHAPTERS = "online_chapter";

	ChapterDb()
	{
		super(ApplicationInit.appContext, "chapter_split.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The composite key allows one row per pair of file path and chapter name; a later
		// updateSplitState for the same pair replaces the earlier row.
		db.execSQL("create table " + TABLE + " (absolute_path text, chapter_name text, state int, max_index int,"
				+ " primary key (absolute_path, chapter_name))");
		// The column order is fixed because queryChapter returns every column and callers read
		// them by index.
		db.execSQL("create table " + CHAPTERS + " (path text, book_id text, chapter_index int, url text, price int,"
				+ " size long, save_time long, site_id text, book_name text, encoding text, chapter_name text, licence text,"
				+ " chapter_number int, pay_href text, info text, primary key (book_id, chapter_index))");
	}

	/**
	 * The online chapter kept on this device: its file (column 0), name (10), number (12) and
	 * info (14); an empty cursor when it is not kept.
	 */
	public Cursor queryChapter(String bookId, int chapterIndex)
	{
		// A null projection returns all columns in table order; the caller owns the cursor and
		// must close it.
		return getReadableDatabase().query(CHAPTERS, null, "book_id=? and chapter_index=?",
				new String[] {bookId, String.valueOf(chapterIndex)}, null, null, null);
	}

	/** Keeps an online chapter's file for the next read. */
	public void saveChapter(String bookId, int chapterIndex, String chapterName, String path, String url)
	{
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("book_id", bookId);
		values.put("chapter_index", chapterIndex);
		values.put("chapter_name", chapterName);
		// chapter_number is one-based, so index 0 is stored as 1. Columns not set here, such as
		// price, size and site_id, come out null after replace, even if an earlier row had them.
		values.put("chapter_number", chapterIndex + 1);
		values.put("url", url);
		values.put("save_time", System.currentTimeMillis());
		getWritableDatabase().replace(CHAPTERS, null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** The highest split index stored for the chapter; -1 when none is. */
	public int querySplitIndex(String absPath, String chapterName)
	{
		Cursor c = getReadableDatabase().query(TABLE, new String[] {"max_index"}, "absolute_path=? and chapter_name=?",
				new String[] {absPath, chapterName}, null, null, null);
		try
		{
			// Only the first row is read; the primary key makes it the only possible one.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
		finally
		{
			c.close();
		}
	}

	public void updateSplitState(String absPath, String chapterName, int state, int maxIndex)
	{
		ContentValues values = new ContentValues();
		values.put("absolute_path", absPath);
		values.put("chapter_name", chapterName);
		values.put("state", state);
		values.put("max_index", maxIndex);
		// The row is rewritten whole for the pair; there is no partial update.
		getWritableDatabase().replace(TABLE, null, values);
	}

	/** Forgets every chapter of a book file. */
	public void deleteBook(String absPath)
	{
		// Only the split table is cleared; online chapters saved in the other table remain.
		getWritableDatabase().delete(TABLE, "absolute_path=?", new String[] {absPath});
	}
}

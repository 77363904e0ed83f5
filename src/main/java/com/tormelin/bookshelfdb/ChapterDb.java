package com.tormelin.bookshelfdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;

/**
 * How far the chapters of a book file have been split: one row per file and chapter.
 */
public class ChapterDb extends SQLiteOpenHelper
{
	private static final String TABLE = "chapter_split";

	ChapterDb()
	{
		super(ApplicationInit.appContext, "chapter_split.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table " + TABLE + " (absolute_path text, chapter_name text, state int, max_index int,"
				+ " primary key (absolute_path, chapter_name))");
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
		getWritableDatabase().replace(TABLE, null, values);
	}

	/** Forgets every chapter of a book file. */
	public void deleteBook(String absPath)
	{
		getWritableDatabase().delete(TABLE, "absolute_path=?", new String[] {absPath});
	}
}

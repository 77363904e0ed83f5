/*
 * Keeps the search history in its own SQLite file: one table keyed by keyword, holding the time of
 * the last search. Writes use replace on that key, so each keyword is stored once, and reads are
 * ordered by that time. CacheFactory holds the one instance.
 */
package com.tormelin.bookshelfdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;

/**
 * The app's clearable local cache: the store search history.
 */
public class CacheStore extends SQLiteOpenHelper
{
	private static final String HISTORY = "search_history";

	CacheStore()
	{
		// Version 1 with an empty onUpgrade: the table is only made by onCreate when the file is
		// new.
		super(ApplicationInit.appContext, "cache_store.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("create table " + HISTORY + " (keyword text primary key, search_time long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/** Records a search; searching the same words again moves them to the top. */
	public void insertHistory(String keyword)
	{
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		values.put("search_time", System.currentTimeMillis());
		// replace removes any row with the same keyword and inserts a fresh one, so searching
		// again updates search_time instead of adding a duplicate.
		getWritableDatabase().replace(HISTORY, null, values);
	}

	public void deleteHistory(String keyword)
	{
		getWritableDatabase().delete(HISTORY, "keyword=?", new String[] {keyword});
	}

	public void clearAllHistory()
	{
		getWritableDatabase().delete(HISTORY, null, null);
	}

	/** The past searches that contain the words (all of them for empty words), newest first. */
	public String[] queryHistory(String keyword)
	{
		// The keyword is bound inside LIKE's % wildcards, so any % or _ it contains also act as
		// wildcards. SQLite's LIKE ignores ASCII case, so "ab" finds "ABC".
		Cursor c = getReadableDatabase().query(HISTORY, new String[] {"keyword"}, "keyword like ?",
				new String[] {"%" + (keyword == null ? "" : keyword) + "%"}, null, null, "search_time desc");
		try
		{
			// The array is sized from getCount and filled in cursor order, newest first.
			String[] result = new String[c.getCount()];
			for (int i = 0; c.moveToNext(); i++)
			{
				result[i] = c.getString(0);
			}
			return result;
		}
		finally
		{
			c.close();
		}
	}

	/** Empties the cache. */
	public void clear()
	{
		clearAllHistory();
	}
}

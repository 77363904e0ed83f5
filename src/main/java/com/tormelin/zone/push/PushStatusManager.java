/*
 * Writes a book's push status into the push_status preferences as an int under its bookId, so
 * saving again for the same id overwrites the old value.
 */
package com.tormelin.zone.push;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.record.BookRecord;

/**
 * Whether the server pushes news of a book (its update status), kept per book id.
 */
public class PushStatusManager
{
	private static final String PREFS = "push_status";

	/** Keeps the book's push status; false for a book without an id or when it can't be kept. */
	public static boolean savePushStatus(BookRecord record, int status)
	{
		if (record == null || TextUtils.isEmpty(record.bookId))
		{
			return false;
		}
		// commit writes synchronously and reports whether the value was stored, and that report is
		// the method's result.
		return ApplicationInit.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(record.bookId, status)
				.commit();
	}
}

/*
 * Orders entries by mark time, newest first.
 */
package com.tormelin.favorite;

import com.tormelin.favorite.data.FavoriteEntry;

import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * The newest bookmark or note first.
 */
class NoteTimeComparator implements Comparator<FavoriteEntry>
{
	NoteTimeComparator(BookNoteFragment fragment, SimpleDateFormat format)
	{
	}

	@Override
	public int compare(FavoriteEntry left, FavoriteEntry right)
	{
		// Arguments are swapped for descending order: times 5 and 9 sort as 9 before 5.
		return Long.compare(right.getMarkTime(), left.getMarkTime());
	}
}

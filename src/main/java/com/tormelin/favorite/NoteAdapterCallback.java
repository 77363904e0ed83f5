/*
 * Routes a row's delete tap to the page, which shows its delete dialog for that entry.
 */
package com.tormelin.favorite;

import com.tormelin.favorite.data.FavoriteEntry;

/**
 * A row's delete button: asks before the bookmark or note is deleted.
 */
public class NoteAdapterCallback
{
	private final BookNoteFragment fragment;

	NoteAdapterCallback(BookNoteFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onDelete(FavoriteEntry entry)
	{
		fragment.showActionDialog(BookNoteFragment.ACTION_DELETE, entry);
	}
}

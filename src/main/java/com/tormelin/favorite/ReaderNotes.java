/*
 * Static actions behind the reader's bookmark and note menu. A bookmark stores the current place
 * at once, a note stores it only after a dialog collects the text, and showNotes opens the list of
 * entries for that book and chapter. Every stored entry goes to the shelf's file-info store,
 * stamped with the current time as its mark time.
 */
package com.tormelin.favorite;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.common.ToastUtils;
import com.tormelin.common.widget.dialog.CommonDialog;
import com.tormelin.favorite.data.FavoriteEntry;

/**
 * The reader's menu on bookmarks and notes: a bookmark at the place read, a note on an excerpt
 * of the page, and the book's bookmarks and notes.
 */
public class ReaderNotes
{
	public static void addBookmark(FavoriteEntry place)
	{
		// The mark time is the current clock in milliseconds, which the list sorts newest first.
		place.setMarkTime(System.currentTimeMillis());
		CacheFactory.getFileInfoStore().addNote(place);
		ToastUtils.show(R.string.reader_bookmark_added);
	}

	/** Asks for the note on the excerpt (the page's start) and keeps both. */
	public static void addNote(Activity reader, final FavoriteEntry place, String pageText)
	{
		// The trimmed page text is cut to at most 60 characters: a 200-character page gives its
		// first 60, and a 40-character one gives all 40.
		final String excerpt = pageText.trim().substring(0, Math.min(60, pageText.trim().length()));
		LinearLayout panel = new LinearLayout(reader);
		panel.setOrientation(LinearLayout.VERTICAL);
		TextView quote = new TextView(reader);
		quote.setText(excerpt);
		panel.addView(quote);
		final EditText note = new EditText(reader);
		note.setHint(R.string.hint_booknote);
		panel.addView(note);
		// Nothing is stored until the confirm button; cancel drops the note.
		new CommonDialog.Builder(reader).setTitle(R.string.note_mark).setView(panel)
				.setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						place.setExcerpt(excerpt);
						// Trimmed; an empty note is still saved together with its excerpt.
						place.setNote(note.getText().toString().trim());
						place.setMarkTime(System.currentTimeMillis());
						CacheFactory.getFileInfoStore().addNote(place);
						ToastUtils.show(R.string.booknote_note_save_success);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** The book's bookmarks and notes; its chapter's can all be deleted there. */
	public static void showNotes(Activity reader, FavoriteEntry place)
	{
		// The chapter type makes the list offer delete-all, and edit mode is on from the start;
		// book and chapter travel as extras.
		reader.startActivity(new Intent(reader, FavoritesActivity.class)
				.putExtra(BookNoteFragment.KEY_TYPE, BookNoteFragment.TYPE_BY_CHAPTER)
				.putExtra(BookNoteFragment.KEY_EDIT_MODE, true).putExtra("bookName", place.getBookName())
				.putExtra("bookID", place.getSerialNumber()).putExtra("chapterIndex", place.getChapterIndex())
				.putExtra("chapterName", place.getChapterName()));
	}
}

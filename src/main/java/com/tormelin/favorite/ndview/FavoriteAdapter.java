/*
 * List adapter for bookmark and note rows. Each row shows the book and chapter title, the note if
 * there is one, the mark time and percent, and either a selection box or a delete button,
 * depending on check mode; delete taps go to the callback. The caller sets the data and the mode
 * and must refresh the list afterwards.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fuchun.reader.R;
import com.tormelin.favorite.NoteAdapterCallback;
import com.tormelin.favorite.data.FavoriteEntry;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of the bookmarks and notes: the book and chapter, the note, when it was made; a box
 * to pick it in check mode (or ticked when picked), else a button to delete it.
 */
public class FavoriteAdapter extends BaseAdapter
{
	private final Context context;
	private NoteAdapterCallback callback;
	private ArrayList<FavoriteEntry> entries;
	private boolean checkMode;

	public FavoriteAdapter(Context context)
	{
		this.context = context;
	}

	public void setCallback(NoteAdapterCallback callback)
	{
		this.callback = callback;
	}

	public void setData(ArrayList<FavoriteEntry> entries)
	{
		this.entries = entries;
	}

	public void setCheckMode(boolean checkMode)
	{
		this.checkMode = checkMode;
	}

	@Override
	public int getCount()
	{
		// With no data set yet the list is empty rather than failing.
		return entries == null ? 0 : entries.size();
	}

	@Override
	public Object getItem(int position)
	{
		return entries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused; every field below is set again, so no earlier entry's state
		// lingers.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.favorite_item, null);
		final FavoriteEntry entry = entries.get(position);
		// The title comes from the book name without its "db_web_book_" prefix, or else from the
		// path's file name, e.g. /books/a.txt gives a.txt.
		String book = TextUtils.isEmpty(entry.getBookName()) ? new File(String.valueOf(entry.getAbsolutePath())).getName()
				: entry.getBookName().replace("db_web_book_", "");
		String chapter = entry.getChapterName();
		((TextView) view.findViewById(R.id.favorite_title)).setText(TextUtils.isEmpty(chapter) ? book : book + " " + chapter);
		TextView note = (TextView) view.findViewById(R.id.favorite_note);
		note.setText(entry.getNote());
		note.setVisibility(TextUtils.isEmpty(entry.getNote()) ? View.GONE : View.VISIBLE);
		((TextView) view.findViewById(R.id.favorite_time)).setText(
				DateFormat.format("yyyy-MM-dd HH:mm", entry.getMarkTime()) + "  " + entry.getPercent() + "%");
		// The box shows in check mode, and also outside it for an entry that is still selected;
		// its image tells ticked from unticked.
		View check = view.findViewById(R.id.favorite_check);
		check.setVisibility(checkMode || entry.isSelected() ? View.VISIBLE : View.GONE);
		check.setBackgroundResource(entry.isSelected() ? R.drawable.checkbox_2_sel : R.drawable.checkbox_2_unsel);
		View delete = view.findViewById(R.id.favorite_delete);
		delete.setVisibility(checkMode ? View.GONE : View.VISIBLE);
		// Rebound on every call so the listener holds this row's entry; the callback must be set
		// before any tap.
		delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callback.onDelete(entry);
			}
		});
		return view;
	}
}

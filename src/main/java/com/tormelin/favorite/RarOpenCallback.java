/*
 * Receives the unpacked file for an entry's archived book and opens the text reader at the entry's
 * chapter, location and offsets, through the page's host activity.
 */
package com.tormelin.favorite;

import android.content.Intent;

import com.fuchun.reader.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.favorite.data.FavoriteEntry;
import com.tormelin.util.RarBookOpener;

import java.io.File;

/**
 * A note's book in a rar: once its file is unpacked the reader opens it at the note's place.
 */
class RarOpenCallback implements RarBookOpener.Callback
{
	private final BookNoteFragment fragment;

	RarOpenCallback(BookNoteFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onOpened(FavoriteEntry entry, File file)
	{
		// Nothing was unpacked: tell the user the file does not exist and open nothing.
		if (file == null)
		{
			ToastUtils.show(R.string.common_message_fileNotExist);
			return;
		}
		// The reader gets actualOffset as an int extra, so the long is narrowed.
		fragment.hostActivity.startActivity(new Intent(fragment.hostActivity, TextViewerActivity.class)
				.putExtra("absolutePath", file.getAbsolutePath()).putExtra("chapterName", entry.getChapterName())
				.putExtra("location", entry.getLocation()).putExtra("sectOffset", entry.getSectOffset())
				.putExtra("actualOffset", (int) entry.getActualOffset()));
	}
}

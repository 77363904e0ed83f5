/*
 * Draws a book's name onto the default shelf cover on a background thread, then applies the result
 * to the cover view on the UI thread.
 */
package com.tormelin.zone.search;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fuchun.reader.R;

class CoverLoadTask extends AsyncTask<Void, Void, Drawable> {
	private final BookItem item;
	private final StyleBookCoverView cover;

	final SearchAdapter adapter;
	
	CoverLoadTask(SearchAdapter adapter, final BookItem item, final StyleBookCoverView cover) {
		this.adapter = adapter;
		this.item = item;
		this.cover = cover;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		return loadDefaultCover(params);
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		setCover(drawable);
	}

	protected Drawable loadDefaultCover(Void... params) {
		// Every index, 0 to 5, draws on the default cover.
		return adapter.createCoverDrawable(R.drawable.shelf_default_cover, cover, this.item.name);
	}

	protected void setCover(Drawable drawable) {
		cover.setBookCover(drawable);
		// The tag, coverIndex concatenated with name, matches the check in
		// SearchAdapter.bindCover, so a recycled view that already shows this cover is not
		// redrawn.
		cover.setTag(this.item.coverIndex + this.item.name);
	}

}

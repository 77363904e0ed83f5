/*
 * Renders the default shelf cover with the book's name written on it on a background thread, then
 * sets it on the cover view on the UI thread.
 */
package com.tormelin.zone.search;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.fuchun.reader.R;

class DefaultCoverLoadTask extends AsyncTask<Void, Void, Drawable> {
	final SearchAdapter adapter;
	
	private final StyleBookCoverView coverView;
	private final BookItem item;
	
	DefaultCoverLoadTask(SearchAdapter adapter, StyleBookCoverView defaultCoverImage, BookItem item) {
		super();
		this.adapter = adapter;
		this.coverView = defaultCoverImage;
		this.item = item;
	}
	
	@Override
	protected Drawable doInBackground(Void... params) {
		return loadDefaultCoverImage(params);
	}
	
	@Override
	protected void onPostExecute(Drawable result) {
		setDefaultCover(result);
	}
	
	protected Drawable loadDefaultCoverImage(Void... params) {
		Drawable drawable = adapter.createCoverDrawable(R.drawable.shelf_default_cover, coverView, this.item.name);
		return drawable;
	}
	
	protected void setDefaultCover(Drawable drawable) {
		coverView.setBookCover(drawable);
		// The int id plus the name concatenate to a string, the same key bindCover compares before
		// starting this task. A row whose view already carries this key skips the redraw.
		coverView.setTag(R.drawable.shelf_default_cover + this.item.name);
	}
}

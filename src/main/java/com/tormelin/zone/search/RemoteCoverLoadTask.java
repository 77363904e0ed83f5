/*
 * Decodes a book's custom cover file through the cover cache on a background thread, then applies
 * the result to the cover view on the UI thread.
 */
package com.tormelin.zone.search;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelf.CoverCache;
import com.tormelin.zone.style.view.StyleBookCoverView;

class RemoteCoverLoadTask extends AsyncTask<Void, Void, Drawable> {
	private final BookItem item;
	private final StyleBookCoverView cover;
	final SearchAdapter adapter;

	RemoteCoverLoadTask(SearchAdapter adapter, final BookItem item, final StyleBookCoverView cover) {
		this.adapter = adapter;		
		this.item = item;
		this.cover = cover;
	}

	@Override
	protected Drawable doInBackground(Void... params) {
		return loadRemoteCover(params);
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		setCoverDrawable(drawable);
	}

	protected Drawable loadRemoteCover(Void... params) {
		Drawable bmpDraw;
		bmpDraw = CoverCache.getInstance().decodeCoverFile(this.item.customCoverPath);
		return bmpDraw;
	}

	protected void setCoverDrawable(Drawable drawable) {
		cover.setBookCover(drawable);
		// Tagging the view with the path lets bindCover see that it already holds this cover, so
		// it does not start another task for it.
		cover.setTag(this.item.customCoverPath);
	}

}

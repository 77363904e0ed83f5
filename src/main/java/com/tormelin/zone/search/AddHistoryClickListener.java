/*
 * Opens a local book from a search result: it clears the book's new flag through the adapter, then
 * opens the file at the book's path.
 */
package com.tormelin.zone.search;

import android.view.View;

import com.tormelin.bookshelf.BookShelfItems.BookItem;

class AddHistoryClickListener implements View.OnClickListener {
	private final BookItem item;
	final SearchAdapter adapter;

	AddHistoryClickListener(SearchAdapter adapter, BookItem item) {
		this.adapter=adapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		adapter.markRead(item);
		adapter.browserHelper.openFile(new java.io.File(item.path));
	}

}

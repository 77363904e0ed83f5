/*
 * A Handler that, for whatever message it receives, refreshes the row at one book path through the
 * owner's callbacks and then refreshes the shelf. The row is read from the store only when the
 * message runs, so it reflects the latest saved state.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes one book of the shelf a moment after it changed: its cover is made anew and the shelf
 * shown again.
 */
class ItemRefreshDelay extends Handler
{
	private final ShelfActionCallbacks owner;
	private final String bookPath;

	ItemRefreshDelay(ShelfActionCallbacks owner, String bookPath)
	{
		this.owner = owner;
		this.bookPath = bookPath;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// getItemByPath may find no row for the path, and the result is passed on to refreshItem
		// as it is.
		owner.refreshItem(owner.shelfActivity.mBookStore.getItemByPath(bookPath));
		owner.shelfActivity.refreshShelf(true);
	}
}

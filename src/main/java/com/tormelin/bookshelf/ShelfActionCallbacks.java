/*
 * Forwards shelf item actions to the activity. Renames go to renameBook, refreshes are delayed 300
 * ms through an ItemRefreshDelay, and state and cover changes are written through BookFileWriter.
 */
package com.tormelin.bookshelf;

import android.view.View;

class ShelfActionCallbacks implements ShelfSelectionManager.ShelfListener
{
	final BookShelfActivity shelfActivity;

	ShelfActionCallbacks(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public boolean handleViewAction(View view, String action)
	{
		return shelfActivity.renameBook(view, action);
	}

	@Override
	public void onViewDetached(View view)
	{
	}

	@Override
	public void scheduleRefresh(String bookPath)
	{
		ItemRefreshDelay delay = new ItemRefreshDelay(this, bookPath);
		delay.sendEmptyMessageDelayed(0, 300L);
	}

	@Override
	public void setItemState(BookShelfItems.BookItem item, int state)
	{
		// Values of 7 and above are ignored. Otherwise the stored state is cleared, item.state
		// becomes 0 for a negative value and 2 for 0 to 6, and the raw value goes into
		// item.position; for example -1 gives state 0 and position -1.
		if (state < 7)
		{
			BookShelfItems.clearBookState(item.path);

			if (state <= -1)
			{
				item.state = 0;
			}
			else
			{
				item.state = 2;
			}

			item.position = state;

			BookFileWriter.applyItemState(item.path, state, shelfActivity.mBookStore);
		}
	}

	@Override
	public void refreshItem(BookShelfItems.BookItem item)
	{
		if (item != null)
		{
			BookFileWriter.refreshCover(item.getFilePath(), shelfActivity.mSettingsStore, shelfActivity.mFavoriteStore);
		}
	}
}

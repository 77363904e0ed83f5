/*
 * Refreshes one table row after a book takes a slot. The position passes unchanged through the
 * background step, and back on the UI thread the row holding the given item view is updated. In
 * list mode nothing happens.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.view.View;

class ItemRefreshTask extends AsyncTask
{
	final ShelfEditCallbacks owner;
	private final View itemView;

	ItemRefreshTask(ShelfEditCallbacks callbacks, View view)
	{
		owner = callbacks;
		itemView = view;
	}

	@Override
	protected Object doInBackground(Object... params)
	{
		return extractPosition((Integer[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		refreshPosition((Integer)result);
	}

	protected Integer extractPosition(Integer... params)
	{
		return params[0];
	}

	protected void refreshPosition(Integer position)
	{
		if (!owner.shelfActivity.isListMode())
		{
			owner.shelfActivity.updateTableRow((View)itemView.getParent(), position, true);
			itemView.invalidate();
		}
	}
}

/*
 * Called by the table layout; it hides the shelf edit panel only when that view exists and is
 * visible, so later calls do nothing once it is hidden.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.fuchun.reader.R;

class EditViewHideListener implements BookShelfTableLayout.TableScrollListener
{
	final BookShelfActivity shelfActivity;

	EditViewHideListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void hideEditIfVisible()
	{
		View editView = shelfActivity.findViewById(R.id.shelf_edit_main_view);
		if (editView != null && editView.getVisibility() == View.VISIBLE)
		{
			shelfActivity.hideEditMainView();
		}
	}
}

/*
 * Hides the shelf list header when the view with the advert close id is tapped; clicks from any
 * other view are ignored.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.fuchun.reader.R;

class AdvertCloseListener implements View.OnClickListener
{
	final BookShelfActivity shelfActivity;

	AdvertCloseListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.advert_close:
				shelfActivity.mListView.hideHeader(100);
				break;

			default:
				break;
		}
	}
}

/*
 * Pager and search callbacks for the shelf table. They hide the search field's soft keyboard,
 * close the search panel and hide or restore the list view's header as pages change. A boolean
 * result is true only when a BookShelfTableLayout page was found and mListView is set, which is
 * when the header was acted on.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class TableSearchListener implements BookShelfTableLayout.TableSearchCallback
{
	final BookShelfActivity shelfActivity;

	TableSearchListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public boolean consumeBackPress()
	{
		return shelfActivity.isTitleBarBelow(shelfActivity.mTitleBarLocation);
	}

	@Override
	public boolean dismissSearch()
	{
		View tableLayout = shelfActivity.mShelfPagerAdapter.getCurrentView();

		if (tableLayout != null)
		{
			if (((View)tableLayout.getParent()).findViewById(R.id.search_text) != null)
			{
				DisplayUtil.hideSoftInput(((View)tableLayout.getParent()).findViewById(R.id.search_text));
				((View)tableLayout.getParent()).findViewById(R.id.search_text).clearFocus();
				shelfActivity.requestFocusHide();
			}

			if (!shelfActivity.mIsSearching)
			{
				shelfActivity.hideSearchPanel();
			}

			if (tableLayout instanceof BookShelfTableLayout)
			{
				if (shelfActivity.mListView != null)
				{
					shelfActivity.mListView.restoreHeader();
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean onPageSelected(int position)
	{
		// Three one-shot guards come first: a repeat of mLastPage resets it to -1, a set
		// mSuppressTouch flag is cleared, and a negative position is ignored. Each returns false
		// without touching the header.
		if (position == shelfActivity.mLastPage)
		{
			shelfActivity.mLastPage = -1;
			return false;
		}

		if (shelfActivity.mSuppressTouch)
		{
			shelfActivity.mSuppressTouch = false;
			return false;
		}

		if (position < 0)
		{
			return false;
		}

		// The page is looked up by the given position, not taken from the current view, so the
		// page being selected is the one checked.
		View tableLayout = shelfActivity.mShelfPagerAdapter.getPageView(position);

		if (tableLayout != null)
		{
			if (((View)tableLayout.getParent()).findViewById(R.id.search_text) != null)
			{
				DisplayUtil.hideSoftInput(((View)tableLayout.getParent()).findViewById(R.id.search_text));
				((View)tableLayout.getParent()).findViewById(R.id.search_text).clearFocus();
			}

			if (tableLayout instanceof BookShelfTableLayout && shelfActivity.mListView != null)
			{
				shelfActivity.mListView.hideHeader(100);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onPageEntered(int position)
	{
		if (position >= 0)
		{
			View tableLayout = shelfActivity.mShelfPagerAdapter.getPageView(position);

			if (tableLayout != null)
			{
				if (tableLayout instanceof BookShelfTableLayout)
				{
					if (shelfActivity.mListView != null)
					{
						shelfActivity.mListView.restoreHeader();
						return true;
					}
				}
			}
		}

		return false;
	}
}

package com.tormelin.bookshelf;

import android.view.View;

/**
 * Closes the dropdown menu and, 500 ms later, lets SearchFocusHandler focus the search field and
 * switch the shelf view mode.
 */
class DelayedSearchClickListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	DelayedSearchClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.mPopupMenu.dismiss(activity.mActivity,
				activity.mWifiImage, false);

		// The handler keeps this listener so it can reach the activity once the delay has passed.
		SearchFocusHandler searchFocusHandler = new SearchFocusHandler(this);

		// wait popmenu animation finished
		searchFocusHandler.sendEmptyMessageDelayed(0, 500);
	}// onClick
}

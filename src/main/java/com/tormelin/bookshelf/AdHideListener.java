/*
 * Click handler that hides both ad views on the shelf screen and shows the host's bottom tab bar
 * again; the clicked view itself is not used.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.home.Changdu;
import com.fuchun.reader.R;

class AdHideListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	AdHideListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.findViewById(R.id.ad_panel).setVisibility(View.GONE);
		activity.findViewById(R.id.shelf_ad_view).setVisibility(
				View.GONE);

		Changdu.setTabVisibility(activity, View.VISIBLE);
	}
}

/*
 * Click handler that closes the shelf's in-page ad: it hides both the ad panel and the shelf ad
 * view, then makes the host's bottom tab bar visible again.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.home.Changdu;
import com.fuchun.reader.R;

class AdCloseListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	AdCloseListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 隐藏页内广告
		activity.findViewById(R.id.ad_panel).setVisibility(View.GONE);
		activity.findViewById(R.id.shelf_ad_view).setVisibility(
				View.GONE);

		// 显示底部TAB栏
		Changdu.setTabVisibility(activity, View.VISIBLE);
	}
}

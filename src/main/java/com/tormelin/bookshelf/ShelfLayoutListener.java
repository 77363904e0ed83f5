/*
 * Layout callback for the shelf: when layout finishes, the list view resets its layout and the
 * activity runs exeChange(10); page changes and layout start do nothing.
 */
package com.tormelin.bookshelf;

import com.tormelin.common.view.BookShelfLayout;

/**
 * 书架布局监听者 作用：书架布局改变后重新设置布局
 */
class ShelfLayoutListener implements BookShelfLayout.OnLayoutListener {

	// Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfLayoutListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageChanged(int n) {

	}

	@Override
	public void onLayoutStart() {

	}

	@Override
	public void onLayoutFinish() {
		activity.mListView.resetLayout();

		activity.exeChange(10);
	}

}

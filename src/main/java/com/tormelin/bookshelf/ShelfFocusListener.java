/*
 * Search field focus handler: gaining focus moves to search unless touch suppression is set, and
 * losing focus shows the label buttons panel again and calls requestFocusHide.
 */
package com.tormelin.bookshelf;

import android.view.View;

class ShelfFocusListener implements View.OnFocusChangeListener {

	// Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfFocusListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus && !activity.mSuppressTouch) {
			activity.focusToSearch(activity.mListHeaderView);
		}
		else if (!hasFocus) {
			activity.showLabelButtonsPanel(activity.mListHeaderView, true);

			activity.requestFocusHide();
		}
	}
}

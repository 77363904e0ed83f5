package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler that, on finger down, sets mSuppressTouch and moves focus to search; returning
 * false leaves the event to the view's normal handling.
 */
class ShelfTouchListener implements View.OnTouchListener {

	// Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfTouchListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activity.mSuppressTouch = true;

			activity.focusToSearch(activity.mListHeaderView);
			break;
		}
		return false;
	}

}

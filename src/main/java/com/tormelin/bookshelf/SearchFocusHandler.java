/*
 * Delayed step for DelayedSearchClickListener: it toggles the keyboard on the current search
 * field, then switches the display between list mode and shelf mode.
 */
package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class SearchFocusHandler extends Handler {

	final DelayedSearchClickListener owner;

	SearchFocusHandler(DelayedSearchClickListener delayedSearchClickListener) {
		owner = delayedSearchClickListener;
	}

	@Override
	public void handleMessage(Message msg) {
		// In list mode the field is found in the list view and the activity switches to shelf
		// mode; otherwise it is found two parents above the current page view and the activity
		// switches to list mode.
		if (owner.activity.mIsListMode) {
			// focus search
			EditText searchText = (EditText) owner.activity.mListView
					.findViewById(R.id.search_text);
			DisplayUtil.toggleSoftInput(searchText);

			owner.activity.switchToShelfMode();
		} else {
			View v = owner.activity.mShelfPagerAdapter.getCurrentView();
			// With no current page view the keyboard is not toggled, but the mode still switches.
			if (v != null) {
				// focus search
				EditText searchText = (EditText) ((View) v.getParent()
						.getParent()).findViewById(R.id.search_text);
				DisplayUtil.toggleSoftInput(searchText);
			}

			owner.activity.switchToListMode();
		}
	}
}

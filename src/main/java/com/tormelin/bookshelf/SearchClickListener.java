/*
 * Search button handler that toggles the soft keyboard, marks the search panel as closed and posts
 * the typed text to the delay handler as message 9.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.EditText;

import com.tormelin.util.DisplayUtil;

class SearchClickListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	// 搜索输入框
	private final EditText searchText;

	/**
	 * Constructor.
	 */
	SearchClickListener(BookShelfActivity activity, EditText searchText) {
		this.activity = activity;
		this.searchText = searchText;
	}

	@Override
	public void onClick(View v) {
		DisplayUtil.toggleSoftInput(searchText);
		activity.mSearchPanelShown = false;
		// The text is copied to a String now, so later edits in the field do not change this
		// query.
		activity.mDelayHandler.sendMessage(activity.mDelayHandler
				.obtainMessage(9, searchText.getText().toString()));

	}
}

/*
 * Keyboard action handler that starts a search on the Go, Done or Search action: it hides the
 * keyboard, marks the search panel closed and posts the query as message 9, the same as the search
 * button does.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索框开始搜索 功能：开始搜索
 * 
 * @static activity BookShelfActivity 父Activity
 * @static searchText 搜索框
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener {

	// 父Activity
	final BookShelfActivity activity;

	// 搜索框
	private final EditText searchText;

	/**
	 * Constructor.
	 */
	SearchEditorActionListener(BookShelfActivity activity, EditText searchText) {
		this.activity = activity;
		this.searchText = searchText;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// 隐藏软键盘并开始搜索
		if (actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only while the input method is active.
			if (imm.isActive())
				imm.hideSoftInputFromWindow(
						v.getApplicationWindowToken(), 0);
			activity.mSearchPanelShown = false;

			activity.mDelayHandler
					.sendMessage(activity.mDelayHandler
							.obtainMessage(9,
									searchText.getText()
											.toString()));
			// Returning true consumes the action; any other action returns false and keeps the
			// editor's default handling.
			return true;
		}
		return false;
	}
}

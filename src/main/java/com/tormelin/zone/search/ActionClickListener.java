/*
 * Handles a tap on a search result's action link. It first records the tapped book as the current
 * one through the adapter, then runs the action string. Actions named "readuserdo" go through the
 * callback-based executor, and all other actions go through the executor instance.
 */
package com.tormelin.zone.search;

import android.view.View;

import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.zone.ndaction.ActionExecutor;
import com.tormelin.zone.ndaction.NdAction;

class ActionClickListener implements View.OnClickListener {
	private final String keyword;
	final SearchAdapter adapter;
	private final BookItem item;
	
	ActionClickListener(SearchAdapter adapter, String keyword, BookItem item) {
		this.adapter=adapter;
		this.keyword = keyword;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// Without an activity there is nothing to run the action against, so the tap is ignored.
		if (adapter.activity == null) {
			return;
		}
		NdAction.ActionInfo actionInfo = NdAction.ActionInfo.parse(keyword);
			
		if (this.item != null) {
			adapter.addHistory(item.bookId, item.path);
		}
			
		if (actionInfo != null && "readuserdo".equals(actionInfo.getActionName())) {
			ActionExecutor.executeAction(
					adapter.activity, 
					keyword, 
					"", 
					null, 
					new ReadActionCallback(this));
		} else {
			ActionExecutor.getInstance(adapter.activity).execute(keyword, true);
		}
	}
}

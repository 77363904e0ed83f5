/*
 * Routes clicks on the filter screen's back, reset and confirm buttons to the matching activity
 * method by view id; any other id is ignored.
 */
package com.tormelin.zone.search;

import android.view.View;

import com.fuchun.reader.R;

class FilterClickListener implements View.OnClickListener {
	final SearchFilterActivity activity;

	FilterClickListener(SearchFilterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_back:
			activity.goBack();
			break;
		case R.id.btn_reset:
			activity.resetSelection();
			break;
		case R.id.btn_confirm:
			activity.confirmSelection();
			break;
		default:
			break;
		}
	}
}

/*
 * Click handler for the send present screen. It reacts only to the back button, which closes the
 * activity, and drops clicks rejected by the 1000 ms fast-click check.
 */
package com.tormelin.bookshelf.usergrade;

import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class SendPresentClickListener implements View.OnClickListener {
	final SendPresentActivity activity;

	SendPresentClickListener(SendPresentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
			switch (v.getId()) {
				case R.id.common_back:
					activity.finish();
					break;
			}
		}
	}

}

/*
 * Click handler for the received presents screen: the back button closes it and the send button
 * opens SendPresentActivity. Clicks rejected by the 1000 ms fast-click check are ignored.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Intent;
import android.view.View;

import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class ReceivedPresentsClickListener implements View.OnClickListener {
	final ReceivedPresentsActivity activity;

	ReceivedPresentsClickListener(ReceivedPresentsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (DisplayUtil.isNotFastClick(v.hashCode(), 1000)) {
			switch (v.getId()) {
				case R.id.common_back:
					activity.finish();
					break;
				case R.id.send_present:
					Intent intent = new Intent(activity, SendPresentActivity.class);
					activity.startActivity(intent);
					break;
			}
		}
	}
}

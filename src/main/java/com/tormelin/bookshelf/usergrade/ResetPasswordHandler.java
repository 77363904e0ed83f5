/*
 * Main-thread handler of the reset password screen that hides the waiting indicator for every
 * message and then acts on msg.what. A value of 0 shows a success toast and closes the activity;
 * -1 shows the error string carried in msg.obj, or a default failure text.
 */
package com.tormelin.bookshelf.usergrade;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

class ResetPasswordHandler extends Handler {
	final ResetPasswardActivity activity;

	ResetPasswordHandler(ResetPasswardActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			activity.hideWaiting();
			switch (msg.what) {
				case 0:
					ToastUtils.show(activity.getResources().getString(R.string.usergrade_edit_success_changeps));
					activity.finish();
					break;
				case -1:
					String err = null;
					if (msg.obj != null && msg.obj instanceof String) {
						err = (String) msg.obj;
					}
					if (!TextUtils.isEmpty(err)) {
						ToastUtils.show(err);
					} else {
						ToastUtils.show(activity.getResources().getString(R.string.usergrade_edit_fail_changeps));
					}
					break;
				// Any other code only hides the indicator.
				default:
					super.handleMessage(msg);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

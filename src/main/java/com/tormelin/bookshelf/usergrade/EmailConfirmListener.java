/*
 * Confirm-button handler of the reset-password email dialog. It hides the keyboard, checks the
 * typed address with the activity's validator, shows the waiting indicator and starts
 * EmailSendThread so the request runs off the UI thread.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.tormelin.common.ToastUtils;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

class EmailConfirmListener implements DialogInterface.OnClickListener {
	final ResetPasswardActivity activity;
	private final EditText emailInput;

	EmailConfirmListener(ResetPasswardActivity activity, EditText emailInput) {
		this.activity = activity;
		this.emailInput = emailInput;
	}

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		if (emailInput != null) {
			DisplayUtil.hideSoftInput(emailInput);
		}
		String email = emailInput.getText().toString();
		// An empty address does nothing more; an invalid one only shows an error toast.
		if (emailInput != null && !TextUtils.isEmpty(email)) {
			if (!activity.isEmailValid(email)) {
				ToastUtils.show(R.string.usergrade_edit_error_email);
			} else {
				if (!activity.isWaiting()) {
					activity.showWaiting(false, 1);
				}
				new EmailSendThread(this, email, dialog).start();
			}

		}
	}
}

/*
 * Enables the chat send button and gives it the active background while the message field has any
 * text. When the field is empty, the button becomes unclickable and gets the disabled background.
 */
package com.tormelin.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;

import com.fuchun.reader.R;

class SendButtonWatcher implements TextWatcher {
	final SmsDetailActivity activity;

	SendButtonWatcher(SmsDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every change, so emptying the field in any way disables the button again.
		if (s.length() > 0) {
			activity.sendButton.setClickable(true);
			activity.sendButton.setBackgroundResource(R.drawable.book_import_button_selector);
		} else {
			activity.sendButton.setClickable(false);
			activity.sendButton.setBackgroundResource(R.drawable.book_import_disable);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}

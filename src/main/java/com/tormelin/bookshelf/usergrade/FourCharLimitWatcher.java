/*
 * Caps the province field at four characters. After each edit, longer text is cut to its first
 * four characters, a centered toast explains the limit, and the cursor moves to the end.
 */
package com.tormelin.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

class FourCharLimitWatcher implements TextWatcher {
	final UserProvinceCicyActicivity activity;

	FourCharLimitWatcher(UserProvinceCicyActicivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the field itself rather than s. The setText below calls this method again, and the
		// shortened text then passes the check, so the call does not loop.
		Editable editable = activity.provinceEdit.getText();
		int len = editable.length();
		if (len > 4) {
			ToastUtils.show(R.string.user_length_max, Gravity.CENTER, 300);
			CharSequence newStr = editable.subSequence(0, 4);
			activity.provinceEdit.setText(newStr);
			activity.provinceEdit.setSelection(newStr.length());
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}

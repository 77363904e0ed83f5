/*
 * Caps the country field at six characters, where the province and city fields allow four. After
 * an edit, longer text is cut to its first six characters, a centered toast explains the limit and
 * the cursor moves to the end.
 */
package com.tormelin.bookshelf.usergrade;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;

import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

class SixCharLimitWatcher implements TextWatcher {
	final UserProvinceCicyActicivity activity;

	SixCharLimitWatcher(UserProvinceCicyActicivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Editable editable = activity.countryEdit.getText();
		int len = editable.length();
		if (len > 6) {
			ToastUtils.show(R.string.user_length_max, Gravity.CENTER, 300);
			// Eight pasted characters, for example, become the first six.
			CharSequence newStr = editable.subSequence(0, 6);
			activity.countryEdit.setText(newStr);
			activity.countryEdit.setSelection(newStr.length());
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}

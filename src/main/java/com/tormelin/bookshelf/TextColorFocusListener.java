/*
 * Focus handler that recolors the move-book label: common blue while the watched view holds focus,
 * and common white once focus is lost.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.TextView;

import com.fuchun.reader.R;

/**
 * 焦点颜色监听器 功能：焦点改变时切换文字颜色
 * 
 * @static activity BookShelfActivity 父Activity
 */
class TextColorFocusListener implements View.OnFocusChangeListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	TextColorFocusListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 焦点获取时 字体改变颜色
		if (hasFocus) {
			((TextView) activity.findViewById(R.id.mov_book_text))
					.setTextColor(activity.getResources().getColor(
							R.color.common_blue1));
			// 非焦点时 字体改变颜色
		} else {
			((TextView) activity.findViewById(R.id.mov_book_text))
					.setTextColor(activity.getResources().getColor(
							R.color.common_white));
		}
	}
}

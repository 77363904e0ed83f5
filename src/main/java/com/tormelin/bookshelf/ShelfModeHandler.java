package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

import com.fuchun.reader.R;

/**
 * For any message, sets the dropdown menu's entry at index 0 to the list-mode icon and label,
 * wired to the activity's mode click listener.
 */
class ShelfModeHandler extends Handler {
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfModeHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	// 设置列表模式菜单项
	public void handleMessage(Message msg) {
		activity.mPopupMenu.setMenuItem(0, R.drawable.switch_mode_selector_list,
				R.string.menu_list_mode, activity.mModeClickListener);
	}
}

package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 编辑模式更新处理（参数为 true）
 * 
 * @static activity BookShelfActivity 父Activity
 */
class ShowWaitingHandler extends Handler {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShowWaitingHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only calls updateEditMode(true), whatever the class name suggests; the message contents
		// are ignored.
		activity.updateEditMode(true);
	}
}

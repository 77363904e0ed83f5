package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * 排序方式处理 按按钮索引执行排序。
 * 
 * @static activity BookShelfActivity 父Activity
 * @static index 按钮索引
 */
class SortModeHandler extends Handler {

	// Activity
	final BookShelfActivity activity;
	// 按钮索引
	private final int index;

	/**
	 * Constructor.
	 */
	SortModeHandler(BookShelfActivity activity, int index) {
		// index must lie within the range of getSortTypes(); it is read on every message.
		this.activity = activity;
		this.index = index;
	}

	// 点击排序按钮事件
	public void handleMessage(Message msg) {
		// 排序
		activity.onSortClick(
				activity.mDragHelper.getSortTypes()[index]);
	}
}

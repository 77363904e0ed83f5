package com.tormelin.bookshelf;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches shelf actions on the handler's thread: message 0 opens the BookItem in obj and is
 * skipped when obj is null, message 1 goes up one folder, and other codes do nothing.
 */
class ShelfMessageHandler extends Handler {
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfMessageHandler(BookShelfActivity activity) {
		this.activity = activity;
	}

	// 消息处理
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			if (msg.obj == null)
				break;
			activity.onBookItemClick((BookShelfItems.BookItem) msg.obj);
			break;
		case 1:
			// 返回上级目录
			activity.goUpFolder();
			break;
		}
	}
}

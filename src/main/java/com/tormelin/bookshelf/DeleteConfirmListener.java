/*
 * Dialog confirm handler that deletes one book through BookFileWriter and then brings the shelf up
 * to date.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

/**
 * 删除确认事件 功能：删除书籍，并刷新书架。
 * 
 * @static activity BookShelfActivity 父Activity
 * @static book 书籍项目信息
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;
	// 待删除项
	private final BookShelfItems.BookItem book;

	/**
	 * Constructor.
	 */
	DeleteConfirmListener(BookShelfActivity activity, BookShelfItems.BookItem book) {
		this.activity = activity;
		this.book = book;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// 删除书籍
		BookFileWriter.deleteBook(book, activity.mSettingsStore,
				activity.mFavoriteStore, activity.mDeleteResource);

		// 更新书架数据
		if (activity.mDeleteResource) {
			activity.startLoadingBooks();
		} else {
			activity.refreshShelf(true);
		}
	}

}

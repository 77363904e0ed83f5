/*
 * Background task that deletes every stored book that is a file and not built in, always passing
 * true for source deletion, then refreshes the shelf and hides the waiting indicator.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * 删除书库中符合条件的书籍
 * 
 * Void... 异步任务执行参数 Boolean 异步任务执行结果
 */
class DownloadUnreadTask extends AsyncTask<Void, Void, Boolean> {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	DownloadUnreadTask(BookShelfActivity activity) {
		this.activity = activity;
	}

	// 在异步任务之前
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showWaiting(1);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ArrayList<BookShelfItems.BookItem> bookItems = activity.mBookStore
				.getAllItems();
		// A null list leaves nothing to delete, and the task still returns true.
		if (bookItems != null) {
			// The try wraps the whole loop, so one failing deletion stops all the books after it.
			try {
				// 逐本删除
				for (int i = 0; i < bookItems.size(); i++) {
					BookShelfItems.BookItem bookItem = bookItems.get(i);
					if (bookItem.isFile() && !bookItem.isBuiltIn()) {
						BookFileWriter.deleteBook(bookItem,
								activity.mSettingsStore,
								activity.mFavoriteStore, true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	// 在异步任务之后
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// 更新书架数据
		activity.refreshShelf(true);
		// 取消进度
		activity.hideWaiting();
	}
}

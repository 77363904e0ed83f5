/*
 * Background task that removes the given shelf items: items with download data are removed through
 * the download service, the rest through BookFileWriter, and folders left empty are reported to
 * the shelf handler; afterwards the UI is rebuilt according to whether any books remain.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.os.Message;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.download.DownloadData;

import java.util.ArrayList;
import java.util.List;

class ShelfDownloadTask extends AsyncTask<Integer, Integer, Boolean> {

	// 父Activity
	final BookShelfActivity activity;
	// 待处理列表
	private final List<BookShelfItems.BookItem> books;

	/**
	 * Constructor.
	 */
	ShelfDownloadTask(BookShelfActivity activity, List<BookShelfItems.BookItem> books) {
		this.activity = activity;
		this.books = books;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showWaiting(1);

	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		for (int i = 0; i < books.size(); i++) {
			// An item is handled only while its index is below the activity's current book count;
			// with N books, only the first N entries are processed.
			if (activity.mBookItems != null
					&& i < activity.mBookItems.size()) {
				DownloadData downloadData = activity
						.findDownloadData(books
								.get(i).downloadKey);
				if (downloadData != null) {
					try {
						activity.mDownloadService.deleteDownload(
								downloadData.getType(),
								downloadData.getRemark());
					} catch (Exception e) {
						LogUtils.e(e);
					}
				} else {
					BookShelfItems.BookItem bookItem = books.get(i);
					// With mDeleteResource set the source is always deleted; otherwise
					// shouldDeleteSource decides for each path.
					if (activity.mDeleteResource)
						// 删除源文件
						BookFileWriter.deleteBook(
								bookItem, activity.mSettingsStore,
								activity.mFavoriteStore,
								activity.mDeleteResource);
					else
						BookFileWriter.deleteBook(
								bookItem, activity.mSettingsStore,
								activity.mFavoriteStore,
								activity.shouldDeleteSource(bookItem.path));

					// 目录/文件夹判断
					ArrayList<BookShelfItems.BookItem> alist = BookShelfItems.listFolderItems(
							bookItem.bookClass, false);
					// If the class is not the fixed root class and its folder now holds no items,
					// message 0 with the parent item is posted so the handler opens that parent.
					if (!"\u4e66\u67b6".equals(bookItem.bookClass)
							&& (alist == null || alist.size() == 0)) {
						// call the handler
						Message msg = activity.mShelfHandler
								.obtainMessage(0, bookItem.getParentItem());
						activity.mShelfHandler.sendMessage(msg);
					}
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		activity.hideWaiting();
		books.clear();
		activity.refreshShelf(true);

		// If books remain, the task stays in editing and refreshes the buttons; an empty shelf
		// leaves edit mode.
		if (activity.mBookItems.size() != 0) {
			activity.updateEditMode(false);
			activity.resetTableAdapter();
			activity.updateEditButtons();
		} else {
			activity.exitEditMode();
			activity.refreshListItems();
		}
	}

}

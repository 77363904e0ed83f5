/*
 * Runnable that makes sure a book has a cover and then posts message 3 with a holder to the
 * activity's refresh handler to redraw the cover view; folders get the folder cover.
 */
package com.tormelin.bookshelf;

import android.widget.ImageView;

import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.payment.BaseRunnable;

/**
 * 封面图像加载任务
 * 
 * 
 */
class BookCoverLoadTask extends BaseRunnable {

	// 相关Activity
	final BookShelfActivity activity;
	// 封面视图
	private final ImageView cover;
	// 书籍信息
	private final BookShelfItems.BookItem book;
	// 当前活动路径
	private final String path;

	/**
	 * Constructor.
	 */
	BookCoverLoadTask(BookShelfActivity activity, BookShelfItems.BookItem book, String path,
			ImageView cover) {
		this.activity = activity;
		this.book = book;
		this.path = path;
		this.cover = cover;
	}

	@Override
	public void run() {
		// If the user has left the folder this task was made for, the cover view no longer matches
		// and nothing is done.
		if (book == null || !activity.mCurrentFolder.equals(path))
			return;
		try {
			// Folders need no file and an existing cover file needs no work; only then is
			// ensureCoverCached tried, and if it returns false no message is sent.
			if (book.isFolder()
					|| CoverCache.getInstance()
							.hasCoverFile(book)
					|| CoverCache.getInstance().ensureCoverCached(
							book)) {
				BookCoverHolder holder = new BookCoverHolder(
						cover, null);
				holder.setBook(book);
				holder.setNeedRefresh(true);

				if (book.isFolder()) {
					((BookShelfImageView) cover).showFolderCover();
				}
				activity.mRefreshHandler.sendMessage(activity.mRefreshHandler
						.obtainMessage(3, holder));
				Thread.sleep(10);
			}

		} catch (Throwable e) {
			LogUtils.e(e);
		}

	}

}

/*
 * Background task that turns each picked recommended book into a shelf entry: it finds a free .ndl
 * file name in the storage directory, saves the book info and registers the file, then clears the
 * picks, hides the add panel and restores the tab bar.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.home.Changdu;
import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

import java.io.File;

class SaveBooksTask extends AsyncTask<Void, Void, Boolean> {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	SaveBooksTask(BookShelfActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showWaiting(1);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// 获取存储路径
		String storagedir = PathUtils.getBookPath();
		// basedir stays equal to storagedir when that is empty; otherwise it is the primary path
		// when storagedir matches it, and the secondary path in every other case.
		String basedir = storagedir;
		if (!TextUtils.isEmpty(storagedir)) {
			if (storagedir.equals(PathUtils.getPrimaryPath())) {
				basedir = PathUtils.getPrimaryPath();
			} else {
				basedir = PathUtils.getSecondaryPath();
			}
		}

		// 循环保存到指定的目录
		for (int i = 0; i < activity.mSelectedAdBooks.size(); i++) {
			// 图书信息
			ProtocolData.Response_8002_Book book1 = activity.mSelectedAdBooks
					.get(i);
			String baseName = activity.mSelectedAdBooks.get(i).bookName;
			// 文件路径信息
			File bookFile = new File(basedir, baseName + ".ndl");
			int j = 0;
			// 文件已存在时在名称后追加序号
			while (bookFile.exists()) {
				j++;
				bookFile = new File(basedir,
						baseName
								+ j + ".ndl");
				book1.bookName = baseName + j;
			}

			// The book info is saved with the id as text and the fixed type 5 before addBookFile
			// adds the file to the shelf data.
			BookIdUtils.saveBookInfo(false, book1.bookName,
					String.valueOf(book1.bookId), 5,
					book1.readOnlineHref, -1, 0, false);
			BookShelfItems.addBookFile(bookFile);
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// 清空待保存的推荐书籍
		activity.mSelectedAdBooks.clear();

		// 隐藏添加面板
		activity.findViewById(R.id.shelf_ad_view).setVisibility(
				View.GONE);
		// 显示底部TAB栏
		Changdu.setTabVisibility(activity, View.VISIBLE);
		activity.hideWaiting();
		// 更新书架数据
		activity.refreshShelf(true);
	}

}

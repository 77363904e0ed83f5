/*
 * Scans the cache directory in the background using the activity's book filter; the download
 * service is bound only when the scan returns true and the activity is already initialized.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;

import java.io.File;

/**
 * 书架文件扫描异步任务 作用：开启一个后台线程扫描缓存目录， 功能：扫描缓存目录。
 * 
 * File... 异步任务的启动参数 Boolean 异步任务的结束参数
 */
class ShelfFileScanTask extends AsyncTask<File, Object, Boolean> {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfFileScanTask(BookShelfActivity activity){
		this.activity = activity;
	}
	
	// 扫描文件(异步)
	protected Boolean doInBackground(File... params) {
		return BookFileWriter.scanBooks(activity.mCacheDir,
				activity.mBookFilter);
	}

	// 当同步结束时
	@Override
	protected void onPostExecute(Boolean result) {
		// 后台任务完成后
		if (activity.mInitialized && result)
			activity.bindDownloadService();
	}

}

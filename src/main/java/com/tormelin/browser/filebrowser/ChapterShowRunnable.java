/*
 * Runnable that, when run, starts the reader activity for one web book chapter, using the intent
 * BrowserHelper.readerIntent builds from the activity and chapter it was given.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;

import com.tormelin.webbook.pojo.DbWebChapter;

/**
 * Shows a web book's chapter that has just been loaded: the reader opens its file.
 */
class ChapterShowRunnable implements Runnable
{
	/**
	 * Both fields are set once in the constructor, and they are the only state run reads.
	 */
	private final Activity mActivity;
	private final DbWebChapter mChapter;

	ChapterShowRunnable(ChapterLoadThread thread, Activity activity, DbWebChapter chapter, long extra, int flag, int index,
			String title, String chapterId, String bookId)
	{
		mActivity = activity;
		mChapter = chapter;
	}

	@Override
	public void run()
	{
		mActivity.startActivity(BrowserHelper.readerIntent(mActivity, mChapter));
	}
}

/*
 * Background thread that opens a chapter through BrowserHelper.openChapter and, when that returns
 * false, posts a ChapterFailToastRunnable to the UI activity so the toast is shown from the main
 * thread.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;

import com.tormelin.BaseActivity;
import com.tormelin.webbook.pojo.DbWebChapter;

class ChapterOpenThread extends Thread
{
    private final DbWebChapter mChapter;
    private final BaseActivity mBaseActivity;
    private final Activity mUiActivity;

    ChapterOpenThread(DbWebChapter chapter, BaseActivity baseActivity, Activity uiActivity)
    {
        mChapter = chapter;
        mBaseActivity = baseActivity;
        mUiActivity = uiActivity;
    }

    @Override
    public void run()
    {
        if (!BrowserHelper.openChapter(mChapter))
        {
            if (mBaseActivity != null)
            {
                mBaseActivity.hideWaiting();
            }
            // runOnUiThread is used because run executes off the main thread.
            mUiActivity.runOnUiThread(new ChapterFailToastRunnable(this));
        }
        if (mBaseActivity != null)
        {
            // Runs on both paths: the waiting dialog ends with either result.
            mBaseActivity.hideWaiting();
        }
    }
}

/*
 * Background thread that loads one chapter through BrowserHelper.loadChapter, then hides the
 * waiting indicator and either shows a failure toast or hands the chapter to a ChapterShowRunnable
 * on the UI thread. The constructor values are held only to be passed on to those two calls.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtils;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.fuchun.reader.R;

class ChapterLoadThread extends Thread
{
    private final Activity mActivity;
    private final String mBookId;
    private final String mChapterId;
    private final long mBookOffset;
    private final int mChapterType;
    private final BaseActivity mBaseActivity;
    private final long mExtra;
    private final int mFlag;
    private final int mIndex;
    private final String mTitle;

    ChapterLoadThread(Activity activity, String bookId, String chapterId, long bookOffset,
                      int chapterType, BaseActivity baseActivity, long extra, int flag, int index, String title)
    {
        mActivity = activity;
        mBookId = bookId;
        mChapterId = chapterId;
        mBookOffset = bookOffset;
        mChapterType = chapterType;
        mBaseActivity = baseActivity;
        mExtra = extra;
        mFlag = flag;
        mIndex = index;
        mTitle = title;
    }

    @Override
    public void run()
    {
        DbWebChapter ch = BrowserHelper.loadChapter(mActivity, mBookId, mChapterId, mBookOffset, mChapterType);
        // The waiting indicator is hidden before either outcome; a null BaseActivity means there
        // is no indicator to hide.
        if (mBaseActivity != null)
        {
            mBaseActivity.hideWaiting();
        }
        // A null chapter is the only failure signal checked here.
        if (ch == null)
        {
            ToastUtils.show(R.string.read_identity_chapter_fail);
        }
        else
        {
            mActivity.runOnUiThread(new ChapterShowRunnable(this, mActivity, ch, mExtra, mFlag, mIndex, mTitle, mChapterId, mBookId));
        }
    }
}

/*
 * Runnable that ChapterOpenThread posts to the UI thread to show the chapter-failure toast; run
 * never reads the stored task.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

class ChapterFailToastRunnable implements Runnable
{
    final ChapterOpenThread mTask;

    ChapterFailToastRunnable(ChapterOpenThread task)
    {
        mTask = task;
    }

    @Override
    public void run()
    {
        ToastUtils.show(R.string.read_identity_chapter_fail);
    }
}

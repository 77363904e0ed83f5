/*
 * Background thread that loads the activity's current chapter and hands the outcome to the
 * activity's loadHandler as messages. run first looks in the chapter cache; a non-empty cached
 * file is sent as message 1 with its path, while an empty one is deleted. Without a usable cache,
 * loading either goes to a LoadConfirmRunnable on the UI thread or continues in loadNextPage.
 * loadNextPage calls activity.loadChapter and maps the result status to a handler message. The
 * thread reads and writes shared activity fields such as chapterIndex, chapterName and
 * pendingMark.
 */
package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.chapter.load.ChapterLoadResult;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.util.DisplayUtil;
import com.tormelin.zone.style.StyleUrlResolver;

import java.io.File;

class PageLoadThread extends Thread {
    final TextViewerActivity activity;
    private final boolean autoScroll;
    private final boolean fromStart;
    private final boolean forceReload;
    
    /**
     * The jumpState argument is stored as forceReload and passed to loadChapter in that position.
     */
    PageLoadThread(TextViewerActivity activity, boolean autoScroll, boolean fromStar, boolean jumpState) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.fromStart = fromStar;
        this.forceReload = jumpState;
    }

    @Override
    public void run() {
        // Use the cached chapter file when it exists and is not empty.
        Cursor cursor_cache = CacheFactory.getInstance().queryChapter(activity.bookId, activity.chapterIndex);
        // A null or empty cursor skips the cache and goes straight to loading.
        if (cursor_cache != null && cursor_cache.getCount() > 0) {
            cursor_cache.moveToFirst();
            // Column 0 holds the stored path, made absolute before use; columns 10, 12 and 14 are
            // read into the chapter name, number and info.
            String page_cache_path = cursor_cache.getString(0);
                if (PathUtils.isValidPath(page_cache_path)) {
                    page_cache_path = PathUtils.getAbsolutePath(page_cache_path);
                    final File file = new File(page_cache_path);
                    // A zero-length file counts as no cache: it is deleted and control falls
                    // through to the loading path below.
                    if (file.length() >= 1) {
                        activity.chapterName = cursor_cache.getString(10);
                        activity.chapterNumber = cursor_cache.getInt(12);
                        activity.chapterInfo = cursor_cache.getString(14);
                        Message msg = new Message();
                        PageLoadInfo pageInfo = new PageLoadInfo();
                        pageInfo.reset();
                        pageInfo.setAutoScroll(this.autoScroll);
                        pageInfo.setPath(page_cache_path);
                        // A pending mark is used once: its mark goes into this page load, and
                        // pendingMark is cleared whether or not one was set.
                        if (activity.pendingMark != null) {
                            pageInfo.setMark(activity.pendingMark.getMark());
                        }
                        activity.pendingMark = null;
                        msg.obj = pageInfo;
                        msg.what = 1;
                        // Message 1 carries a PageLoadInfo holding a file path; the cursor is
                        // closed here because the early return skips the close below.
                        activity.loadHandler.sendMessage(msg);
                        if (cursor_cache != null) {
                            cursor_cache.close();
                        }
                        return;
                    }
                    else
                        file.delete();
                }
        }
        if (cursor_cache != null) {
            cursor_cache.close();
        }
        // While the page view is in a mode other than idle, message 4 carrying the Integer 1 is
        // posted to uiHandler after 500 ms.
        if (activity.textDraw != null && activity.textDraw.getMode() != TextDraw.MODE_IDLE) {
            activity.uiHandler.sendMessageDelayed(Message.obtain(activity.uiHandler, 4, 1), 500);
        }
        // When needsConfirm is true for this book and chapter, loading is handed to a
        // LoadConfirmRunnable on the UI thread instead of going on here.
        if (DisplayUtil.needsConfirm(activity.bookId, activity.chapterName)) {
            activity.runOnUiThread(new LoadConfirmRunnable(this));
        }
        else
            loadNextPage(false);
    }

    /**
     * With resumed true, the loader also gets loadHandler and a fresh PageLoadInfo carrying
     * autoScroll; with false, both are null.
     */
    final void loadNextPage(boolean resumed) {
        ChapterLoadResult response;
        if (resumed) {
            // The loader reports its page through the handler.
            PageLoadInfo resumeInfo = new PageLoadInfo();
            resumeInfo.reset();
            resumeInfo.setAutoScroll(autoScroll);
            response = activity.loadChapter(0, true, this.fromStart, false, activity.getReadPosition(), this.forceReload, activity.loadHandler, resumeInfo);
        } else
            response = activity.loadChapter(0, true, this.fromStart, false, activity.getReadPosition(), this.forceReload, null, null);
        // Except for status 6, every outcome, a null result included, advances chapterIndex by
        // one.
        if (response != null) {
            switch (response.getStatus()) {
                case 1:
                    // Status 1 pulls data for currentUrl, and WmlPullCallback handles the reply;
                    // chapterIndex is advanced once pullData returns.
                    StyleUrlResolver.pullData(activity.currentUrl, false, new WmlPullCallback(this, response, autoScroll));
                    activity.chapterIndex++;
                    break;
                case 2:
                case 3:
                case 4:
                case 15:
                    activity.chapterIndex++;
                    // These statuses go to the handler as message 2, with the whole result as the
                    // message object.
                    activity.loadHandler.sendMessage(activity.loadHandler.obtainMessage(2, response));
                    break;
                case 13:
                    activity.chapterIndex++;
                    PageLoadInfo pageInfo13 = new PageLoadInfo();
                    pageInfo13.reset();
                    // Status 13 sends message 4 with a PageLoadInfo whose mark is the string -1.
                    pageInfo13.setMark("-1");
                    activity.loadHandler.sendMessage(activity.loadHandler.obtainMessage(4, pageInfo13));
                    break;
                case 14:
                    activity.chapterIndex++;
                    activity.loadHandler.sendEmptyMessage(6);
                    break;
                case 16:
                    activity.chapterIndex++;
                    // Status 16 posts an empty message 12 after a 4000 ms delay.
                    activity.loadHandler.sendEmptyMessageDelayed(12, 4000);
                    break;
                case 6:
                    // Status 6 keeps chapterIndex: with pages it sends message 8 holding the
                    // result, otherwise message 1 holding the file path, as a cache hit does.
                    if(response.getPageCount() > 0) {
                        PageLoadInfo pageInfo = new PageLoadInfo();
                        pageInfo.reset();
                        pageInfo.setResult(response);
                        pageInfo.setAutoScroll(autoScroll);
                        activity.loadHandler.sendMessage(activity.loadHandler.obtainMessage(8, pageInfo));
                        break;
                    }
                    PageLoadInfo pathInfo = new PageLoadInfo();
                    pathInfo.reset();
                    pathInfo.setPath(response.getFilePath());
                    pathInfo.setAutoScroll(autoScroll);
                    activity.loadHandler.sendMessage(activity.loadHandler.obtainMessage(1, pathInfo));
                    break;
                default:
                    // Any other status is handled like a null result, with empty message 3.
                    activity.chapterIndex++;
                    activity.loadHandler.sendEmptyMessage(3);
                    break;
            }
            return;
        }
        activity.chapterIndex++;
        activity.loadHandler.sendEmptyMessage(3);
    }
}

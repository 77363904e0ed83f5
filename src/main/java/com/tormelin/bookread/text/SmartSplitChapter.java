/*
 * Bound service that splits a book file into chapters on a background thread and reports progress
 * to one registered client. onBind reads the file path, chapter name and request code from the
 * intent and prepares the chapter characters; registerCallback then stores the client callback and
 * starts the split thread. The thread reuses a split index stored in ChapterDb, or splits the
 * file, and then records the result. Progress and completion reach the callback through Handlers
 * created with the service, and the static splitter lets stopSplitting and isRunning reach it from
 * outside.
 */
package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.ChapterDb;
import com.tormelin.changdulib.parser.split.ChapterSplitter;
import com.tormelin.changdulib.reader.ChapterSource;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.fuchun.reader.R;

public class SmartSplitChapter extends Service {

    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_COMPLETE = 2;
    /**
     * Filled in onBind with the first character of each R.array.chapter_ch entry. The array may
     * hold at most five entries; unfilled slots stay '\0', which trim() in split removes.
     */
    private char[] chapterPrefixChars = new char[5];
    /**
     * Set by stopSplitting and cleared at the start of each split thread. After the split, its
     * value decides whether the result is saved as complete.
     */
    static boolean stopRequested = false;
    /**
     * Non-null only while a split is running; split and stopSplitting both set it back to null.
     */
    static ChapterSplitter splitter = null;

    ISplitChapterCallback progressCallback;
    ChapterDb chapterDb = CacheFactory.getChapterDb();

    String absolutePath;
    String chapterName;
    int code;
    ChapterSource chapterSource = null;
    boolean splitStarted = false;
    private int requestCode = 0;
    int progress = 0;
    String outputPath;

    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyFinished();
        }
    };


    /**
     * Receives progress in arg1 from the splitter and applies it on the thread that created the
     * service.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SmartSplitChapter.this.updateProgress(msg.arg1);
        }
    };

    ISplitChapterService.Stub binder = new ISplitChapterService.Stub() {
        public int getProgress() {
            return progress;
        }

        // Each call replaces the callback and starts a thread, but splitStarted lets only the
        // first thread of this service instance split.
        public void registerCallback(ISplitChapterCallback progressCallback) {
            SmartSplitChapter.this.progressCallback = progressCallback;
            startSplitThread();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // A split already running from an earlier binding is pointed at this instance's handler.
        if (splitter != null) {
            splitter.setProgressHandler(progressHandler);
        }
        String[] chapterNames = this.getResources().getStringArray(
                R.array.chapter_ch);
        for (int i = 0; i < chapterNames.length; i++) {
            chapterPrefixChars[i] = chapterNames[i].charAt(0);
        }
        // The extras must be present. A path ending in neither .txt, .zip nor .rar leaves
        // outputPath unset.
        absolutePath = intent.getExtras().getString("absolutePath");
        chapterName = intent.getExtras().getString("chapterName");
        resolveOutputPath(absolutePath, chapterName);
        code = intent.getExtras().getInt("code");
        requestCode = intent.getExtras().getInt("request");
        LogUtils.info("$$  **** SmartSplitChapter onBind ****");
        return binder;
    }

    /**
     * Unbinding drops the callback and the progress reports but does not stop the split; only
     * onDestroy stops it, through stopSplitting.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (splitter != null) {
            splitter.setProgressHandler(null);
        }
        progressCallback = null;
        LogUtils.info("$$  ---- SmartSplitChapter onUnbind ----");
        return super.onUnbind(intent);
    }

    /**
     * Does nothing, and leaves stopRequested false, when no split is running.
     */
    public static void stopSplitting() {
        if (splitter != null) {
            stopRequested = true;
            splitter.setStopped(true);
            splitter.setProgressHandler(null);
            splitter = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.info("$$  **** SmartSplitChapter onCreate ****");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.info("$$  ---- SmartSplitChapter onDestroy ----");

        stopSplitting();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        LogUtils.info("$$  **** SmartSplitChapter onstart ****");

    }

    private void resolveOutputPath(String absolutePath, String chapterName) {
        if (absolutePath.toLowerCase().endsWith(".txt")) {
            this.outputPath = absolutePath;
        } else if (absolutePath.toLowerCase().endsWith(".zip")) {
            this.outputPath = PathUtils.buildPath("/temp/" + chapterName);
        } else if (absolutePath.toLowerCase().endsWith(".rar")) {
            this.outputPath = PathUtils.buildPath("/temp/" + chapterName);
        }
    }

    /**
     * Values above 100 are clamped, so 130 is stored and reported as 100. Callback exceptions are
     * logged, not rethrown.
     */
    final void updateProgress(int value) {
        if (value > 100) value = 100;
        progress = value;
        try {
            if (progressCallback != null) {
                progressCallback.onProgress(value);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    final void notifyFinished() {
        try {
            if (progressCallback != null) {
                progressCallback.onFinished(requestCode);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    final void startSplitThread() {
        new Thread() {
            @Override
            public void run() {
                //只能有一个分割过程
                if (!splitStarted) {
                    splitStarted = true;
                    stopRequested = false;
                    try {
                        int chapterCount = getChapterCount();
                        // A stop during the split makes this save STATE_RUNNING with index 0.
                        saveSplitState(!stopRequested, chapterCount);
                    } finally {
                        // In a finally block, so the client gets onFinished even if counting or
                        // saving throws.
                        postFinished();
                    }
                }
            }
        }.start();
    }

    final int getChapterCount() {
        int result = -1;
        try {
            // A stored index, including 0, is returned as it is, without splitting again.
            result = chapterDb.querySplitIndex(absolutePath, chapterName);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // A chapter not split before is split now; a failure gives 0.
        if (result == -1) {
            result = split();
        }
        return result;
    }

    /** Splits the book into chapters with the chapter characters of R.array.chapter_ch; their count. */
    private int split() {
        splitter = new ChapterSplitter(new String(chapterPrefixChars).trim());
        splitter.setProgressHandler(progressHandler);
        try {
            // Only .zip files pass chapterName as the entry to open; other paths pass null.
            chapterSource = ChapterSource.open(absolutePath, absolutePath.toLowerCase().endsWith(".zip") ? chapterName : null, splitter);
            return chapterSource.getChapterCount();
        } catch (Exception e) {
            LogUtils.e(e);
            return 0;
        } finally {
            // The finally block detaches and clears the splitter even on failure, so isRunning
            // turns false once the split returns.
            if (splitter != null) {
                splitter.setProgressHandler(null);
            }
            splitter = null;
        }
    }

    private void saveSplitState(boolean completed, int chapterCount) {
        try {
            // true (the split ran to its end) records STATE_COMPLETE with the chapter count; false
            // (it was stopped) records STATE_RUNNING with index 0, to be split again.
            if (completed) {
                chapterDb.updateSplitState(absolutePath, chapterName,
                        STATE_COMPLETE, chapterCount);
            } else {
                chapterDb.updateSplitState(absolutePath, chapterName,
                        STATE_RUNNING, 0);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        LogUtils.info("$$  .... upDateChapterSplitState ....");
    }

    /**
     * Hands completion from the worker thread to finishHandler, so onFinished is called on the
     * thread that created the service.
     */
    final void postFinished() {
        finishHandler.sendEmptyMessage(0);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtils.info("$$ .... SmartSplitChapter onRebind ....");
    }

    public static boolean isRunning() {
        return splitter != null;
    }

}

/*
 * Sorts items with the most recently read first. Book items use readTime. Two existing directories
 * use the latest read time among their direct children. Other files and zip entries use the read
 * time held by FavoriteManager, or FileInfoStore when that yields -1. Looked-up times and book
 * records are cached by path until reset, so the caches should be cleared before a sort whose data
 * may have changed. Ties are broken by bookshelf resource index for files directly in a shelf
 * directory, then by pinyin name.
 */
package com.tormelin.browser.sort;

import android.text.TextUtils;

import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookread.record.BookRecord;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.FileInfoStore;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.favorite.FavoriteManager;
import com.tormelin.favorite.model.FavoriteBook;

import java.io.File;
import java.util.HashMap;
import java.util.zip.ZipEntry;

public class RecentReadComparator implements ItemComparator<Object> {

    private PinyinFileComparator nameComparator;

    private FileInfoStore fileInfoStore;

    /**
     * Maps a path to the time found for it: the latest child read time for folders, or the
     * FileInfoStore fallback time for single items.
     */
    private HashMap<String, Long> sizeCache;

    /**
     * Maps a file path to the BookRecord fetched for it, so the record lookup runs once per path
     * until reset.
     */
    private HashMap<String, BookRecord> bookCache;

    public RecentReadComparator() {
        this.nameComparator = new PinyinFileComparator();
        this.fileInfoStore = CacheFactory.getFileInfoStore();
        sizeCache = new HashMap<String, Long>();
        bookCache = new HashMap<String, BookRecord>();
    }

    @Override
    public void reset() {
        if (sizeCache != null) sizeCache.clear();
        if (bookCache != null) bookCache.clear();
    }

    @Override
    public int compare(Object left, Object right) {
        // The favorites are loaded on first use, so readTimeOf can use FavoriteManager.
        if (!FavoriteManager.getInstance().isLoaded()) FavoriteManager.getInstance().load();
        if (left == null || right == null) { throw new IllegalArgumentException(
                "The file of one is null"); }

        String leftPath = null;
        String rightPath = null;
        boolean isFolder = false;
        boolean isBook = false;

        BookShelfItems.BookItem lInfo = null, rInfo = null;
        File lFile = null, rFile = null;
        ZipEntry lEntry = null;
        ZipEntry rEntry = null;

        if (left instanceof BookShelfItems.BookItem && right instanceof BookShelfItems.BookItem) {
            isBook = true;
            lInfo = (BookShelfItems.BookItem) left;
            rInfo = (BookShelfItems.BookItem) right;

        } else if (left instanceof File && right instanceof File) {
            lFile = (File) left;
            rFile = (File) right;

            // If either file is missing, both paths stay null and isFolder stays false.
            if (lFile.exists() && rFile.exists()) {
                // Folder mode needs both items to be directories. A directory next to a plain file
                // is looked up by path, like any other item.
                isFolder = lFile.isDirectory() && rFile.isDirectory();
                leftPath = lFile.getAbsolutePath();
                rightPath = rFile.getAbsolutePath();
            }
        } else if (left instanceof ZipEntry && right instanceof ZipEntry) {
            lEntry = (ZipEntry) left;
            rEntry = (ZipEntry) right;

            leftPath = lEntry.getName();
            rightPath = rEntry.getName();
        }

        long lTime = 0;
        long rTime = 0;

        // If a lookup throws, the exception is logged and any time not yet set stays 0.
        try {
            if (isFolder) {
                lTime = folderSize(lFile);
            } else if (isBook) {
                lTime = lInfo.readTime;
            } else {
                lTime = readTimeOrFileTime(leftPath);
            }

            // read time of the right item
            if (isFolder) {
                rTime = folderSize(rFile);
            } else if (isBook) {
                rTime = rInfo.readTime;
            } else {
                rTime = readTimeOrFileTime(rightPath);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // The later time sorts first: read times 50 and 80 return 1 for (50, 80).
        if (lTime < rTime) {
            return 1;
        } else if (lTime > rTime) {
            return -1;
        }

        // lFile is set only for a File pair. Only the left item's parent directory is checked
        // against the two shelf directories.
        if (lFile != null && rFile != null) {
            String lFileAbsolutePath = lFile.getParentFile().getAbsolutePath();
            if (lFileAbsolutePath.equalsIgnoreCase(PathUtils.getShelfDirectory()) || lFileAbsolutePath.equalsIgnoreCase(PathUtils.getAlternateShelfDirectory())) {
                int compareValue = compareFolders(left, right);
                if (compareValue != 0) return compareValue;
            }
        }
        return nameComparator.compare(left, right);
    }

    /**
     * Orders two folders by their bookshelf resource index; 0 when neither has one.
     */
    private int compareFolders(Object left, Object right) {
        if (!(left instanceof File) || !(right instanceof File)) return 0;

        File leftFile = (File) left;
        File rightFile = (File) right;

        // A value of -1 means the file has no resource index.
        final int RESORCE_LT = BookShelfItems.getResourceIndex(leftFile);
        final int RESORCE_RT = BookShelfItems.getResourceIndex(rightFile);

        if (RESORCE_LT == -1 && RESORCE_RT == -1) return 0;

        // Two indexed folders go in ascending index order: 2 against 5 gives -1. An indexed folder
        // sorts after one without an index.
        if (RESORCE_LT != -1 && RESORCE_RT != -1) return RESORCE_LT > RESORCE_RT ? 1 : -1;

        if (RESORCE_LT != -1) return 1;

        return -1;
    }

    /**
     * Returns 0 for null, missing or non-directory files. Otherwise it returns the cached, or
     * newly computed, latest read time of the folder's direct children.
     */
    private long folderSize(File f) {
        long size = 0l;
        if (f == null || !f.exists() || !f.isDirectory()) return size;

        String path = f.getAbsolutePath();
        Long sz = sizeCache.get(path);
        if (sz == null) {
            size = latestReadTime(f.listFiles());
            sizeCache.put(path, size);
        } else {
            size = sz;
        }
        return size;
    }

    /**
     * Returns the largest read time among the items, not recursing into subfolders, or 0 for a
     * null or empty array. It uses FavoriteManager when that is loaded, and otherwise queries
     * FileInfoStore once per item. A store exception stops the loop and keeps the maximum found so
     * far.
     */
    public long latestReadTime(File[] items) {
        if (items == null || items.length <= 0) return 0;

        long lmost = 0;
        if (FavoriteManager.getInstance().isLoaded()) {
            for (File item : items) {
                lmost = Math.max(lmost, readTimeOf(item.getAbsolutePath()));
            }
        } else {
            try {
                for (File item : items) {
                    FavoriteBook info = fileInfoStore
                            .queryByPath(item.getAbsolutePath());
                    lmost = Math.max(lmost, info == null ? 0l : info.getReadTime());
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return lmost;
    }

    /**
     * Returns -1 only when FavoriteManager is not loaded. Once it is loaded, a missing record
     * gives 0. Book files are looked up by book id, taken from the path or else from the cached or
     * newly fetched BookRecord. Other files are looked up by their path relative to PathUtils.
     */
    private long readTimeOf(String path) {
        long rdTime = -1l;
        if (FavoriteManager.getInstance().isLoaded()) {
            if (BookIdUtils.isBookFile(path)) {
                String bookId = BookShelfItems.getBookIdByFilePath(path);
                if (TextUtils.isEmpty(bookId)) {
                    LogUtils.e("BookShelfItemHelper.getBookIDbyFilePath error !!! ");
                    BookRecord cInfo = bookCache.get(path);
                    if (cInfo == null) {
                        cInfo = BookIdUtils.getBookRecord(path);
                        bookCache.put(path, cInfo);
                    }
//cInfo might be null
                    if (cInfo != null) bookId = cInfo.bookId;
                }
                if (!TextUtils.isEmpty(bookId)) rdTime = FavoriteManager.getInstance().getReadTimeByBookId(bookId);
            } else {
                rdTime = FavoriteManager.getInstance().getReadTimeByPath(PathUtils.toRelativePath(path));
            }

            // Mapping -1 to 0 here means that, with favorites loaded, readTimeOrFileTime never
            // falls back to FileInfoStore.
            if (rdTime == -1) rdTime = 0;
        }

        return rdTime;
    }

    /**
     * Uses FileInfoStore only when readTimeOf returns -1. The result, or 0 when nothing is stored,
     * is cached in sizeCache under the path. A null or empty path gives 0.
     */
    private long readTimeOrFileTime(String path) {
        long value = readTimeOf(path);
        if (value == -1) {
            if (!TextUtils.isEmpty(path)) {
                Long sz = sizeCache.get(path);
                if (sz == null) {
                    FavoriteBook info = null;
                    if (BookIdUtils.isBookFile(path)) {
                        String bookId = BookShelfItems.getBookIdByFilePath(path);
                        // A record is fetched only when the path yields no book id and no record
                        // is cached for that path yet.
                        if (TextUtils.isEmpty(bookId) && bookCache.get(path) == null) {
                            BookRecord cInfo = BookIdUtils.getBookRecord(path);
                            bookCache.put(path, cInfo);
                            bookId = cInfo.bookId;
                        }
                        try {
                            if (!TextUtils.isEmpty(bookId)) info = fileInfoStore.queryByBookId(bookId);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    } else {
                        try {
                            info = fileInfoStore.queryByPath(path);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                    // Storing 0 for an unknown item means later comparisons of the same path skip
                    // the store query.
                    value = info == null ? 0 : info.getReadTime();
                    sizeCache.put(path, value);
                } else {
                    value = sz;
                }
            } else {
                value = 0;
            }
        }

        return value;
    }

}

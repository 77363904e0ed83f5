/*
 * Looks up when a book was last read, by book id or by stored relative path, in the shelf's
 * file-info store.
 */
package com.tormelin.favorite;

import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.FileInfoStore;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.favorite.model.FavoriteBook;

/**
 * The read times of the books, as the shelf keeps them when a book is opened; -1 for a book
 * never read.
 */
public class FavoriteManager {
    private static final FavoriteManager instance = new FavoriteManager();

    /**
     * Null until load runs; every query needs load first, and isLoaded tells whether it has run.
     */
    private FileInfoStore store;

    public static FavoriteManager getInstance() {
        return instance;
    }

    public boolean isLoaded() {
        return store != null;
    }

    public void load() {
        store = CacheFactory.getFileInfoStore();
    }

    public long getReadTimeByBookId(String bookId) {
        return readTime(store.queryByBookId(bookId));
    }

    /** The read time of the book at a path kept relative to the storage root. */
    public long getReadTimeByPath(String relPath) {
        return readTime(store.queryByPath(PathUtils.decodePath(relPath)));
    }

    private static long readTime(FavoriteBook book) {
        // No record, or a read time of 0 or below, both give -1; e.g. 0 gives -1 and 1500 gives
        // 1500.
        return book == null || book.getReadTime() <= 0 ? -1 : book.getReadTime();
    }
}

/*
 * Sorts two files, or two bookshelf book items, newest first. Files use the time
 * BookShelfItems.getModifiedTime returns, and book items use updateTime. When the times are equal,
 * a PinyinFileComparator decides the order by name.
 */
package com.tormelin.browser.sort;

import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.changdulib.util.storage.PathUtils;

import java.io.File;
import java.util.ArrayList;

public class FileTimeComparator implements ItemComparator<Object> {

    private PinyinFileComparator nameComparator = new PinyinFileComparator();

    public FileTimeComparator(File[] files) {
    }

    public FileTimeComparator() {
        this(PathUtils.getRootPath());
    }

    public FileTimeComparator(ArrayList<File> files) {
    }

    public FileTimeComparator(String path) {
    }

    @Override
    public int compare(Object file1, Object file2) {
        // A null argument throws, so callers must remove nulls before sorting.
        if (file1 == null || file2 == null) { throw new IllegalArgumentException(
                "The file of one is null"); }
        // A mixed pair, such as a File with a BookItem, or a pair of any other type, counts as
        // equal, so such items get no defined order between them.
        if (!(file1 instanceof File && file2 instanceof File) && !(file1 instanceof BookShelfItems.BookItem && file2 instanceof BookShelfItems.BookItem))
            return 0;
        long file1Time = 0;
        long file2Time = 0;

        if (file1 instanceof File && file2 instanceof File) {
            file1Time = BookShelfItems.getModifiedTime(null, (File) file1);
            file2Time = BookShelfItems.getModifiedTime(null, (File) file2);
        } else if (file1 instanceof BookShelfItems.BookItem && file2 instanceof BookShelfItems.BookItem) {
            file1Time = ((BookShelfItems.BookItem) file1).updateTime;
            file2Time = ((BookShelfItems.BookItem) file2).updateTime;
        }
        // The larger time sorts first. For times 100 and 200, compare returns 1, which puts the
        // 200 item ahead.
        if (file1Time < file2Time) {
            return 1;
        } else if (file1Time > file2Time) {
            return -1;
        }

        return nameComparator.compare(file1, file2);
    }

    @Override
    public void reset() {

    }

}

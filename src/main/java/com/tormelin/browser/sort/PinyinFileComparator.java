/*
 * Orders zip entries, files, file entries, bookshelf book items or other objects by their full
 * names, keeping any extension. It uses the pinyin table loaded through
 * ApplicationInit.appContext. Characters are compared one at a time: two Chinese characters by
 * their table codes, any non-Chinese character before any Chinese one, and letters with a partial
 * case fold. The time-based comparators in this package fall back on it when their times tie.
 */
package com.tormelin.browser.sort;

import android.util.Log;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.BookShelfItems;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.util.DisplayUtil;
import com.fuchun.reader.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.zip.ZipEntry;

public class PinyinFileComparator implements ItemComparator<Object> {

    /**
     * There is one short per character in U+4E00..U+9FA5, 20902 in total, indexed by char -
     * 0x4E00.
     */
    private static final int PINYIN_COUNT = (0x9FA5 - 0x4E00) + 1;
    private short[] pinyinCodes = new short[PINYIN_COUNT];

    private static final String TAG = DisplayUtil.getTag(PinyinFileComparator.class);

    public PinyinFileComparator() {
        // ApplicationInit.appContext must be set before construction. Any exception while reading,
        // including a null context, is logged and leaves the table null.
        try {
            DataInputStream dis = new DataInputStream(
                    new BufferedInputStream(ApplicationInit.appContext.getResources().openRawResource(
                            R.raw.pinyin)));
            for (int i = 0; i < PINYIN_COUNT; i++)
                pinyinCodes[i] = dis.readShort();

            dis.close();
        } catch (Exception e) {
            pinyinCodes = null;
            Log.e(TAG, "[ComparatorFileByPinyin]", e); //$NON-NLS-1$
        }

    }

    @Override
    public void reset() {
    }

    @Override
    public int compare(Object left, Object right) {
        // When the table could not be loaded, every pair is treated as equal.
        if (pinyinCodes == null) return 0;

        String leftName = null;
        String rightName = null;

        if (left instanceof ZipEntry && right instanceof ZipEntry) {
            leftName = ((ZipEntry) left).getName();
            rightName = ((ZipEntry) right).getName();
        } else if (left instanceof File && right instanceof File) {
            leftName = ((File) left).getName();
            rightName = ((File) right).getName();
        } else if (left instanceof FileEntry && right instanceof FileEntry) {
            leftName = ((FileEntry) left).getName();
            rightName = ((FileEntry) right).getName();
        } else if (left instanceof BookShelfItems.BookItem && right instanceof BookShelfItems.BookItem) {
            // Book items are compared by their name field.
            leftName = ((BookShelfItems.BookItem) left).name;
            rightName = ((BookShelfItems.BookItem) right).name;
        } else {
            // Mixed or unknown types fall back to String.valueOf, which turns null into "null".
            leftName = String.valueOf(left);
            rightName = String.valueOf(right);
        }

        return comparePinyinNames(leftName, rightName);
    }

    private int comparePinyinNames(String leftName, String rightName) {
        int leftLength = leftName.length();
        int rightLength = rightName.length();
        // The loop stops at the first character pair that does not compare as 0.
        for (int i = 0; i < leftLength && i < rightLength; i++) {
            // the first differing character decides the order
            int comparation = compareCharacters((int) leftName.charAt(i), (int) rightName.charAt(i));
            if (comparation != 0) return comparation;
        }
        // When one name is a prefix of the other, the shorter name sorts first: "a" against "ab"
        // gives -1.
        return leftLength - rightLength;
    }

    private int compareCharacters(int leftChar, int rightChar) {
        // Returning 0 here means the lookups below are made only for characters that differ.
        if (leftChar == rightChar) return 0;

//			 if the characters are both Chinese, use the pinyin rules
        if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && rightChar >= 0x4E00 && rightChar <= 0x9FA5) {
            // Two different characters with equal codes fall to their char order below.
            if (pinyinCodes[leftChar - 0x4E00] != pinyinCodes[rightChar - 0x4E00])
                return pinyinCodes[leftChar - 0x4E00] > pinyinCodes[rightChar - 0x4E00] ? 1 : -1;
        }
//			 non-Chinese characters sort before Chinese characters
        if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 || rightChar < 0x4E00 || rightChar > 0x9FA5) {
            // A Chinese left character facing a non-Chinese right one returns 1. An upper-case
            // letter facing a different lower-case letter is lowered first: 'B' against 'a'
            // becomes 'b' - 'a' = 1, so "a" sorts before "B". 'A' against 'a' is not folded, which
            // gives -32, so an upper-case letter sorts before its own lower-case form.
            if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && (rightChar < 0x4E00 || rightChar > 0x9FA5)) {
                return 1;
            } else if (leftChar >= 'A' && leftChar <= 'Z' && rightChar >= 'a' && rightChar <= 'z'
                    && leftChar + 32 != rightChar) {
                // lower an upper-case letter that faces a different lower-case letter
                leftChar = (char) (leftChar + 32);
            }
            // This mirrors the fold for the right character: 'a' against 'B' becomes 'a' - 'b' =
            // -1.
            if (rightChar >= 'A' && rightChar <= 'Z' && leftChar >= 'a' && leftChar <= 'z'
                    && rightChar + 32 != leftChar) {
                rightChar = (char) (rightChar + 32);
            }
            // This also covers two Chinese characters with equal codes. Their raw char values
            // decide the order. When the left character is not Chinese but the right one is, the
            // else branch returns -1.
            return leftChar - rightChar;
        } else {
            // let alphabetical characters to be smaller than Chinese
            return -1;
        }
    }

}

/*
 * Orders comic items by their name field and other objects by String.valueOf. It removes the last
 * extension, then compares the names character by character. Two Chinese characters are ordered by
 * pinyin codes from a table read through the given Context, and any Chinese character sorts after
 * any non-Chinese one. If the table fails to load, every pair compares equal.
 */
package com.tormelin.browser.sort;

import android.content.Context;

import com.tormelin.bookread.ndb.ComicActivity;
import com.fuchun.reader.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.regex.Pattern;

public class PinyinNameComparator implements ItemComparator<Object> {

    /**
     * There is one short per character from U+4E00 to U+9FA5, 20902 entries, indexed by char -
     * 0x4E00.
     */
    private static final int PINYIN_COUNT = (0x9FA5 - 0x4E00) + 1;
    private short[] pinyinCodes = new short[PINYIN_COUNT];

    public PinyinNameComparator(Context context) {
        try {
            // The shorts are read big-endian, in character order, from the pinyin raw resource.
            DataInputStream dis = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
            for (int i = 0; i < PINYIN_COUNT; i++) {
                pinyinCodes[i] = dis.readShort();
            }
            dis.close();
        } catch (Exception e) {
            // A read error or a short resource leaves the table null, and compare then returns 0.
            pinyinCodes = null;
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public int compare(Object left, Object right) {
        if (pinyinCodes == null) {
            return 0;
        }
        String leftName, rightName;

        if (left instanceof ComicActivity.ComicItem && right instanceof ComicActivity.ComicItem) {
            // A comic item's name may be null; comparePinyin orders a null name first.
            leftName = ((ComicActivity.ComicItem) left).name;
            rightName = ((ComicActivity.ComicItem) right).name;
        } else {
            // For other types, String.valueOf turns a null item into "null", so only null comic
            // names reach the null branches.
            leftName = String.valueOf(left);
            rightName = String.valueOf(right);
        }
        return comparePinyin(leftName, rightName);
    }

    private int comparePinyin(String leftName, String rightName) {
        // Nulls sort first: null against "a" gives -1, and two nulls are equal.
        if (leftName == null && rightName == null) {
            return 0;
        } else if (leftName == null && rightName != null) {
            return -1;
        } else if (leftName != null && rightName == null) {
            return 1;
        }

        // Only the text after the last dot is removed: "vol.2.zip" becomes "vol.2", and ".zip"
        // becomes empty.
        int lind = leftName.lastIndexOf(".");
        if (!leftName.equals("") && lind != -1) {
            leftName = leftName.substring(0, lind);
        }

        int rind = rightName.lastIndexOf(".");
        if (!rightName.equals("") && rind != -1) {
            rightName = rightName.substring(0, rind);
        }

        int leftLength = leftName.length();
        int rightLength = rightName.length();
        for (int i = 0; i < leftLength && i < rightLength; i++) {
//			 the first differing character decides the order
            char leftChar = leftName.charAt(i);
            char rightChar = rightName.charAt(i);
            if (leftChar == rightChar) {
                continue;
            }
//			 if the characters are both Chinese, compare their pinyin codes
            if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && rightChar >= 0x4E00 && rightChar <= 0x9FA5) {
                // Equal table codes for two different characters fall to their char order below.
                if (pinyinCodes[leftChar - 0x4E00] != pinyinCodes[rightChar - 0x4E00])
                    return pinyinCodes[leftChar - 0x4E00] > pinyinCodes[rightChar - 0x4E00] ? 1 : -1;
            }
            // Chinese characters sort after all other characters
            if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 || rightChar < 0x4E00 || rightChar > 0x9FA5) {
                // Only a Chinese left character facing a non-Chinese right one returns 1 here. A
                // non-Chinese left character facing a Chinese right one takes the else branch and
                // sorts first.
                if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && (rightChar < 0x4E00 || rightChar > 0x9FA5)) {
                    return 1;
                }
            } else {
                return -1;
            }
            // Two non-Chinese characters, or two Chinese characters with equal codes, are ordered
            // by the raw char difference: 'c' - 'a' = 2.
            return leftChar - rightChar;
        }
        // When one name is a prefix of the other after the extensions are removed, the shorter
        // name sorts first.
        return leftLength - rightLength;
    }

    /**
     * The pattern [0-9]* also accepts the empty string.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}

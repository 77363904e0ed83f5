/*
 * Orders zip entries, files, file entries or other objects by name, after removing the last
 * extension. It uses a table of pinyin codes read from a raw resource. Names made only of digits
 * are ordered by length, then by their first differing digit. Other names are compared character
 * by character: two Chinese characters are ordered by their table codes, and any Chinese character
 * sorts after any non-Chinese one. If the table fails to load, every pair compares equal.
 */
package com.tormelin.browser.sort;

import android.content.Context;

import com.tormelin.browser.iconifiedText.FileEntry;
import com.fuchun.reader.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class NaturalPinyinComparator implements ItemComparator<Object> {

	/**
	 * The table has one entry for each character from U+4E00 to U+9FA5, which is 0x51A5 + 1 =
	 * 20902 entries, so it is indexed by char - 0x4E00.
	 */
	private static final int PINYIN_COUNT = (0x9FA5 - 0x4E00) + 1;
	private short[] pinyinCodes = new short[PINYIN_COUNT];

	public NaturalPinyinComparator(Context context) {
		try {
			// Each entry is read as a two-byte big-endian short with DataInputStream.readShort, in
			// character order.
			DataInputStream dis = new DataInputStream(new BufferedInputStream(context.getResources().openRawResource(R.raw.pinyin)));
			for (int i = 0; i < PINYIN_COUNT; i++) {
				pinyinCodes[i] = dis.readShort();
			}
			dis.close();
		} catch (Exception e) {
			// Any read failure, including a resource shorter than 20902 shorts, leaves the table
			// null. After that, compare returns 0 for every pair.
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

		if (left instanceof ZipEntry && right instanceof ZipEntry) {
			leftName = ((ZipEntry) left).getName();
			rightName = ((ZipEntry) right).getName();
		} else if (left instanceof File && right instanceof File) {
			leftName = ((File) left).getName();
			rightName = ((File) right).getName();
		} else if (left instanceof FileEntry && right instanceof FileEntry) {
			leftName = ((FileEntry) left).getName();
			rightName = ((FileEntry) right).getName();
		} else {
			// For any other pair of types, String.valueOf is used, so a null item is compared as
			// the text "null".
			leftName = String.valueOf(left);
			rightName = String.valueOf(right);
		}
		return compareNames(leftName, rightName);
	}

	private int compareNames(String leftName, String rightName) {
		if (leftName == null && rightName == null) {
			return 0;
		} else if (leftName == null && rightName != null) {
			return -1;
		} else if (leftName != null && rightName == null) {
			return 1;
		}
		// Only the last extension is removed: "vol.2.txt" becomes "vol.2", and ".txt" becomes the
		// empty string.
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

		// The pattern [0-9]* also matches the empty string, so an empty base name counts as
		// numeric. For numbers of different lengths the shorter sorts first: "9" against "10"
		// gives 1 - 2 = -1.
		if (isNumeric(leftName) && isNumeric(rightName)) {
			if(leftLength == rightLength){
				for (int i = 0; i < Math.min(leftLength, rightLength); i++) {
					// compare two names, ignore case
					char leftChar = leftName.charAt(i);
					char rightChar = rightName.charAt(i);
					if (leftChar == rightChar) {
						continue;
					}

					leftChar = Character.toUpperCase(leftChar);
					rightChar = Character.toUpperCase(rightChar);
					if (leftChar == rightChar) {
						continue;
					}
					leftChar = Character.toLowerCase(leftChar);
					rightChar = Character.toLowerCase(rightChar);
					if (leftChar == rightChar) {
						continue;
					}
					// For two digits this is their code difference, for example '3' - '7' = -4.
					// The case folding above never changes a digit.
					return leftChar - rightChar;

				}
				return leftLength - rightLength;
			}
			else {
				return leftLength - rightLength;
			}
		} else {
			// Names that are not both numeric take this path, for example "10" against "9a". The
			// result comes from the first character where the names differ.
			for (int i = 0; i < leftLength && i < rightLength; i++) {
				// the first differing character decides the order
				char leftChar = leftName.charAt(i);
				char rightChar = rightName.charAt(i);
				if (leftChar == rightChar) {
					continue;
				}
				// if the characters are both Chinese, compare their pinyin codes
				if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && rightChar >= 0x4E00 && rightChar <= 0x9FA5) {
					// Equal table codes fall to the characters' order below.
					if (pinyinCodes[leftChar - 0x4E00] != pinyinCodes[rightChar - 0x4E00])
						return pinyinCodes[leftChar - 0x4E00] > pinyinCodes[rightChar - 0x4E00] ? 1 : -1;
				}
				// Chinese characters sort after all other characters
				if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 || rightChar < 0x4E00 || rightChar > 0x9FA5) {
					// Reached when the left character is Chinese or the right one is not. The left
					// character sorts after only when it alone is Chinese. In the else branch the
					// right character alone is Chinese, so the left one sorts first: 'a' against a
					// Chinese character gives -1.
					if (leftChar >= 0x4E00 && leftChar <= 0x9FA5 && (rightChar < 0x4E00 || rightChar > 0x9FA5)) {
						return 1;
					}
				} else {
					return -1;
				}
				// Reached for two non-Chinese characters, or for two Chinese characters with the
				// same table code. The raw char difference decides, as in 'b' - 'a' = 1.
				return leftChar - rightChar;
			}
			// When one name is a prefix of the other, the shorter one sorts first: "ab" against
			// "abc" gives -1.
			return leftLength - rightLength;
		}
	}

	public static boolean isNumeric(String str) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

}

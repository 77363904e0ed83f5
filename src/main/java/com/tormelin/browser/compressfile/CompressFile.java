/*
 * Lets callers list an archive without knowing its format; CompressFileFactory supplies the
 * implementation.
 */
package com.tormelin.browser.compressfile;

import java.util.ArrayList;

/**
 * A book packed in an archive: its files, and the names of all its entries (an entry's place in
 * that list is its id).
 */
public interface CompressFile
{
	ArrayList<String> getFileList();

	ArrayList<String> getEntryNames();
}

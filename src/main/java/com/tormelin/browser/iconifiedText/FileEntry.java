/*
 * Holds one row of the file browsers' lists: a name and a path, with an archive index and the
 * showing browser set after construction. The type label and description are worked out again on
 * each call, from the name and from the file on disk, so they match the file as it is when the row
 * is drawn.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.text.format.DateFormat;

import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.util.DisplayUtil;

import java.io.File;

/**
 * A row of the browsers' lists: a file or a folder.
 */
public class FileEntry {
	private final String mName;
	private final String mPath;
	private FileBrowser mBrowser;
	private int mEntryId;

	public FileEntry(String name, String path) {
		mName = name;
		mPath = path;
	}

	/** A row of an archive's entry: its path in the archive, named by its last part. */
	public FileEntry(String path) {
		// The name is the path's last part, so "a/b/c.txt" gives "c.txt".
		this(new File(path).getName(), path);
	}

	/** The entry's place in its archive. */
	public void setEntryId(int id) {
		// Stays 0 until this is called.
		mEntryId = id;
	}

	public int getEntryId() {
		return mEntryId;
	}

	public String getName() {
		return mName;
	}

	public String getDisplayName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	public boolean isFile() {
		// Checks the disk on every call, and is false when nothing exists at the path.
		return new File(mPath).isFile();
	}

	/** The browser whose list shows the row; kept for the row's later use. */
	public void setBrowser(FileBrowser browser) {
		mBrowser = browser;
	}

	/** The file's kind, from its extension ("TXT"). */
	public CharSequence getTypeLabel() {
		// Uses the last dot, so "a.tar.gz" gives "GZ". A name with no dot, or one ending in a dot
		// such as "notes.", gives an empty label.
		int dot = mName.lastIndexOf('.');
		return dot < 0 ? "" : mName.substring(dot + 1).toUpperCase();
	}

	/** The file's size and the day it was last changed. */
	public CharSequence getDescription(Context context) {
		// For a missing file, length() and lastModified() both read 0, so the row shows a zero
		// size and date 0.
		File file = new File(mPath);
		return DisplayUtil.formatFileSize(file.length()) + "  "
				+ DateFormat.getDateFormat(context).format(file.lastModified());
	}
}

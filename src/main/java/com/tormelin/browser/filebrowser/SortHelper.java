package com.tormelin.browser.filebrowser;

import java.io.File;
import java.util.Comparator;

/**
 * The phone list's order: by name (0), or the newest first (1).
 */
class SortHelper implements Comparator<File> {
	static final int BY_NAME = 0;

	private final int mOrder;

	SortHelper(int order) {
		mOrder = order;
	}

	@Override
	public int compare(File left, File right) {
		if (mOrder == BY_NAME) {
			return left.getName().compareToIgnoreCase(right.getName());
		}
		return Long.compare(right.lastModified(), left.lastModified());
	}
}

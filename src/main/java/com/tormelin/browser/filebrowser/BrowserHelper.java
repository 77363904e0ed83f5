package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens the files the browsers pick, and sorts a folder's files into the rows they show.
 */
public class BrowserHelper {
	static final String TAG = "BrowserHelper";

	private final Activity mActivity;

	private BrowserHelper(Activity activity) {
		mActivity = activity;
	}

	public static BrowserHelper create(Activity activity) {
		return new BrowserHelper(activity);
	}

	/** A book file goes on the shelf (in the background) and opens in the reader. */
	public void openFile(File file) {
		if (!isBookFile(file.getName().toLowerCase())) {
			ToastUtils.show(R.string.file_not_support);
			return;
		}
		new Thread(new BookInsertTask(this, file)).start();
		Intent intent = new Intent(mActivity, TextViewerActivity.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("from", "filebrowser");
		mActivity.startActivity(intent);
	}

	/** Stops the browser's running scan or search, so that it is no longer busy. */
	public void cancel() {
		if (mActivity instanceof FileBrowser) {
			FileBrowser browser = (FileBrowser) mActivity;
			if (browser.mScanTask != null) {
				browser.mScanTask.cancel(true);
				browser.mScanTask = null;
			}
			browser.setLoading(true);
			browser.mBusy = false;
		}
	}

	/** Whether the lower-case file name is of a kind the reader opens. */
	public static boolean isBookFile(String name) {
		return name.matches(".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|htm|chm|ndb)$");
	}

	/** The folder's subfolders and book files, in their order; hidden ones left out. */
	public static void splitFiles(File dir, File[] files, ArrayList<File> fileList, ArrayList<File> dirList) {
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				dirList.add(file);
			} else if (isBookFile(file.getName().toLowerCase())) {
				fileList.add(file);
			}
		}
	}

	/**
	 * Adds a row for each folder, in the order given; the name of the last opened one when it is
	 * among them, else null. The folder listing comes sorted already (see ScanDirectoryTask).
	 */
	public static String buildDirEntries(ArrayList<File> dirs, ArrayList<FileEntry> out, File last, boolean sorted) {
		return buildFileEntries(dirs, out, last, sorted);
	}

	/** As {@link #buildDirEntries}, for the files. */
	public static String buildFileEntries(ArrayList<File> files, ArrayList<FileEntry> out, File last, boolean sorted) {
		String found = null;
		for (File file : files) {
			out.add(new FileEntry(file.getName(), file.getAbsolutePath()));
			if (file.equals(last)) {
				found = file.getName();
			}
		}
		return found;
	}

	/** The folders first, then the files. */
	public static void mergeEntries(ArrayList<FileEntry> out, ArrayList<FileEntry> files, ArrayList<FileEntry> dirs) {
		out.addAll(dirs);
		out.addAll(files);
	}

	/** The row of that name; -1 when there is none. */
	public static int findPosition(ArrayList<FileEntry> items, String name) {
		for (int i = 0; name != null && i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}
}

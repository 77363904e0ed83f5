/*
 * Connects the file browsers to the reader. openFile checks the extension, starts a background
 * shelf insert and opens TextViewerActivity on the file. The static helpers split a folder listing
 * into folders and book files, turn them into FileEntry rows with folders first, and find a row by
 * name. For web books, a chapter file under /webbook/<id>/<index>.txt is opened when it has
 * content, otherwise ChapterLoadThread is started. loadChapter fetches the chapter list and
 * downloads the text, and openChapter and readerIntent build the reader intent.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.LogUtils;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.common.UrlProcessor;
import com.tormelin.common.image.DataPullRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.file.FileUtils;
import com.tormelin.webbook.pojo.DbWebChapter;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.common.ToastUtils;
import com.fuchun.reader.R;

import java.io.File;
import java.net.URL;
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
		// The name is lower-cased first because isBookFile's pattern lists only lower-case
		// extensions.
		if (!isBookFile(file.getName().toLowerCase())) {
			ToastUtils.show(R.string.file_not_support);
			return;
		}
		// The insert runs on its own thread while the reader starts at once, so opening does not
		// wait for the shelf row.
		new Thread(new BookInsertTask(this, file)).start();
		Intent intent = new Intent(mActivity, TextViewerActivity.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("from", "filebrowser");
		mActivity.startActivity(intent);
	}

	/** Stops the browser's running scan or search, so that it is no longer busy. */
	public void cancel() {
		// Only a FileBrowser has a scan task to stop; for any other activity the call does
		// nothing.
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
		// matches must cover the whole name, so .* with $ means the name ends in a listed
		// extension: "a.epub" passes and "a.epub.bak" does not.
		return name.matches(".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|htm|chm|ndb)$");
	}

	/** The folder's subfolders and book files, in their order; hidden ones left out. */
	public static void splitFiles(File dir, File[] files, ArrayList<File> fileList, ArrayList<File> dirList) {
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Hidden entries are dropped before the folder check, so hidden folders are never
			// listed either.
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
		// Folders and files go through the same loop, so the rows keep the order of the input
		// list.
		return buildFileEntries(dirs, out, last, sorted);
	}

	/** As {@link #buildDirEntries}, for the files. */
	public static String buildFileEntries(ArrayList<File> files, ArrayList<FileEntry> out, File last, boolean sorted) {
		String found = null;
		for (File file : files) {
			out.add(new FileEntry(file.getName(), file.getAbsolutePath()));
			// File.equals compares paths; when several entries match, the last one's name wins,
			// and a null last matches none.
			if (file.equals(last)) {
				found = file.getName();
			}
		}
		return found;
	}

	/** The folders first, then the files. */
	public static void mergeEntries(ArrayList<FileEntry> out, ArrayList<FileEntry> files, ArrayList<FileEntry> dirs) {
		// Folders come first, so a position from findPosition counts all folder rows before any
		// file row.
		out.addAll(dirs);
		out.addAll(files);
	}

	/** The row of that name; -1 when there is none. */
	public static int findPosition(ArrayList<FileEntry> items, String name) {
		// A null name returns -1 without scanning.
		for (int i = 0; name != null && i < items.size(); i++) {
			if (name.equals(items.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens a web book's chapter (its place in the book) in the reader: the one kept on the device,
	 * else loaded from the server first.
	 */
	public static void openWebChapter(Activity activity, String bookId, int index, String title) {
		// A missing file has length 0, so a missing or empty file both lead to the server path.
		File kept = new File(PathUtils.getAbsolutePath(webChapterPath(bookId, index)));
		if (kept.length() > 0) {
			new ChapterOpenThread(new DbWebChapter(bookId, index, title, kept.getAbsolutePath()), null, activity).start();
		} else {
			new ChapterLoadThread(activity, bookId, String.valueOf(index), 0, 0, null, 0, 0, index, title).start();
		}
	}

	private static String webChapterPath(String bookId, int index) {
		return "/webbook/" + bookId + "/" + index + ".txt";
	}

	/**
	 * Loads a web book's chapter (its id is its place in the book) from the server's chapter list
	 * and keeps its text on the device (a priced one has no file: it is bought in the reader); null
	 * when it can't be had. Not on the main thread.
	 */
	public static DbWebChapter loadChapter(Activity activity, String bookId, String chapterId, long bookOffset, int chapterType) {
		NetWriter writer = new NetWriter();
		writer.append("bookid", bookId);
		ProtocolData.Response_1100 list = new DataPullRequest().getNdData(DataPullRequest.LoadSource.ACT, 1100,
				writer.url(1100), ProtocolData.Response_1100.class);
		// chapterId is parsed as the chapter's index in the list; a non-numeric id throws
		// NumberFormatException.
		int index = Integer.parseInt(chapterId);
		// The checks run in order, so list.chapters is sized only after the list and its state
		// have passed; any failure gives null.
		if (list == null || list.resultState != 10000 || list.chapters == null || index >= list.chapters.size()) {
			return null;
		}
		ProtocolData.ChapterInfo chapter = list.chapters.get(index);
		// A priced chapter gets a null path, which readerIntent turns into the online book extras.
		if (chapter.price > 0) {
			// A priced chapter isn't kept here: the reader opens it as its online book's, and sells it.
			return new DbWebChapter(bookId, index, chapter.chapterName, null);
		}
		try {
			File file = new File(PathUtils.getAbsolutePath(webChapterPath(bookId, index)));
			// The chapter url goes through UrlProcessor before opening, and the stream is written
			// to the kept file, so a later openWebChapter finds it there.
			FileUtils.writeFile(new URL(UrlProcessor.process(chapter.url)).openStream(), file);
			return new DbWebChapter(bookId, index, chapter.chapterName, file.getAbsolutePath());
		} catch (Exception e) {
			LogUtils.e(e);
			return null;
		}
	}

	/** Opens a kept chapter's file in the reader; false when it is gone. */
	public static boolean openChapter(DbWebChapter chapter) {
		// A length of 0 covers both a missing file and an empty one.
		if (new File(chapter.path).length() <= 0) {
			return false;
		}
		// Started from the application context, which has no task of its own, so
		// FLAG_ACTIVITY_NEW_TASK is needed.
		ApplicationInit.appContext.startActivity(readerIntent(ApplicationInit.appContext, chapter).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		return true;
	}

	/** The reader on a web book's chapter file; on its online book's chapter when there is no file. */
	static Intent readerIntent(Context context, DbWebChapter chapter) {
		Intent intent = new Intent(context, TextViewerActivity.class).putExtra("absolutePath", chapter.path);
		// With a path, the intent carries only absolutePath. Without one, absolutePath is null and
		// the web book id and chapter index tell the reader which online chapter to open.
		return chapter.path != null ? intent : intent.putExtra("web_book_id", chapter.bookId).putExtra("web_chapter_index", chapter.chapterIndex);
	}
}

/*
 * Static helpers for the shelf's books. They scan, delete, move items between folders and store
 * state, all through the shelf database, taken from CacheFactory or passed in. They also name the
 * cover and cache files. Every name comes from encodeFileName, so a book id or path always maps to
 * the same file under the covers or cache folder. A cover has two files: the picture, fetched or
 * picked, ending in .img, and the cover made from it, with no extension.
 */
package com.tormelin.bookshelf;

import com.tormelin.ServerConfig;
import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.bookshelf.BookShelfItems.BookItemType;
import com.tormelin.bookshelfdb.BookShelfDbHelper;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.bookshelfdb.ChapterDb;
import com.tormelin.bookshelfdb.FileInfoStore;
import com.tormelin.bookshelfdb.ShelfScanner;
import com.tormelin.changdulib.util.storage.PathUtils;
import com.tormelin.download.Downloader;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

/**
 * Changes to the shelf's books and folders that reach the database and the files.
 */
public class BookFileWriter
{
	/** The folder where versions before 5 kept the shelf's own files. */
	public static File getDir()
	{
		return new File(PathUtils.buildPath("/shelf"));
	}

	/** Adds the book files under the folder to the shelf and drops the rows of vanished ones. */
	public static boolean scanBooks(File dir, FileFilter filter)
	{
		return ShelfScanner.scan(CacheFactory.getBookShelfDbHelper(), dir, filter);
	}

	/**
	 * Takes an item off the shelf. A folder goes with everything in it. A book whose source is
	 * deleted loses its file, split chapters and notes; otherwise its row is only hidden, so the
	 * next scan does not bring it back.
	 */
	public static void deleteBook(BookItem item, ChapterDb chapters, FileInfoStore notes, boolean deleteSource)
	{
		BookShelfDbHelper db = CacheFactory.getBookShelfDbHelper();
		if (item.isFolder())
		{
			// Children go first, each under the same rule, so a folder's books are hidden or
			// deleted as deleteSource says before the folder's own row goes.
			for (BookItem child : item.getChildren())
			{
				deleteBook(child, chapters, notes, deleteSource);
			}
			db.deleteItem(item.path);
		}
		else if (deleteSource)
		{
			// The file, the shelf row, the chapter store and the note store are all keyed by the
			// item's path.
			item.getFile().delete();
			db.deleteItem(item.path);
			chapters.deleteBook(item.path);
			notes.deleteBook(item.path);
		}
		else
		{
			// The row is hidden rather than removed, so it is still there for the next scan to
			// find.
			db.markItemHidden(item.path);
		}
	}

	/** Moves the item at the index into the folder. */
	public static void createFolderAt(ArrayList<BookItem> items, int index, String folderPath, BookShelfDbHelper db)
	{
		moveItemTo(items.get(index), folderPath, db);
	}

	/** Puts the item in another folder; a folder takes what it holds along. */
	public static void moveItemTo(BookItem item, String destFolder, BookShelfDbHelper db)
	{
		String oldPath = item.path;
		// Read before bookClass changes, because the folder path changes with it.
		String oldFolder = item.getFolderPath();
		item.bookClass = destFolder;
		if (item.isFolder())
		{
			// A folder's path is its new folder path with a leading slash, and renameClass gets
			// both the old and new folder paths so that its contents follow.
			item.path = "/" + item.getFolderPath();
			db.renameClass(oldFolder, item.getFolderPath());
		}
		// The row is found by its old path, because the item's path may just have changed.
		db.saveItemAtPath(oldPath, item);
	}

	/**
	 * A file name for any key: characters other than letters, digits, '.', '-' and '_' become '_',
	 * long names keep their end, and the key's hash keeps different keys apart.
	 */
	public static String encodeFileName(String key)
	{
		// Example: "a/b c.txt" becomes "a_b_c.txt", followed by "_" and the key's hashCode in hex.
		String name = key.replaceAll("[^\\w.-]", "_");
		if (name.length() > 100)
		{
			// Keeping the last 100 characters keeps the end of a long path, where the file name
			// and its extension are.
			name = name.substring(name.length() - 100);
		}
		// The hash keeps apart keys that sanitise alike, such as "a b" and "a/b", unless their
		// hashCodes happen to match.
		return name + "_" + Integer.toHexString(key.hashCode());
	}

	/** Stores the item's state as its flag (a state below 0 clears it). */
	public static void applyItemState(String path, int state, BookShelfDbHelper db)
	{
		BookItem item = db.getItemByPath(path);
		if (item != null)
		{
			item.type = BookItemType.fromCode(state);
			db.saveItemRecord(item);
		}
	}

	/**
	 * Lets the book's cover be made anew at its next showing: the cover made from its picture is
	 * dropped. (The chapter and note stores keep nothing of the cover.)
	 */
	public static void refreshCover(String filePath, ChapterDb chapters, FileInfoStore notes)
	{
		BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(filePath);
		if (item != null && item.bookId != null)
		{
			// Only the cover that was made is deleted; the .img picture stays for the cover to be
			// made again from it.
			new File(getCoverFilePath(item.bookId)).delete();
		}
	}

	/** The folder of the covers made for the shelf and the pictures they are made from. */
	public static File getCoverDir()
	{
		File dir = new File(PathUtils.buildPath("/covers"));
		// mkdirs runs on every call, so the folder exists before any file in it is written.
		dir.mkdirs();
		return dir;
	}

	/** The cover of a book as the shelf draws it (see CoverCache). */
	public static String getCoverFilePath(String bookId)
	{
		return new File(getCoverDir(), encodeFileName(String.valueOf(bookId))).getAbsolutePath();
	}

	private static File getCoverImage(String bookId)
	{
		return new File(getCoverDir(), encodeFileName(bookId) + ".img");
	}

	/** Whether the picture of the book's cover is here. */
	public static boolean isCachedFile(String bookId)
	{
		return bookId != null && getCoverImage(bookId).exists();
	}

	/**
	 * The picture of the book's cover, fetched from the server's images ({@code <bookId>.png}) when
	 * it is not here yet; null for a book without an id or a picture.
	 */
	public static String getCachedCoverPath(String bookId)
	{
		if (bookId == null || bookId.length() == 0)
		{
			return null;
		}
		File image = getCoverImage(bookId);
		// A picture already here is used as it is. Otherwise it is downloaded, and any result
		// state other than 0 deletes what was written and gives null.
		if (!image.exists() && Downloader.getInstance().download(ServerConfig.IMAGE_URL + bookId + ".png", image.getPath(), 0).getResultState() != 0)
		{
			image.delete();
			return null;
		}
		return image.getAbsolutePath();
	}

	/** The folder cover among the file names whose key starts so, or null. */
	public static String findCoverFile(String keyPrefix, String[] files)
	{
		for (int i = 0; files != null && i < files.length; i++)
		{
			// The first name in the array that starts with "_" and the prefix wins, so the array's
			// order decides among several matches.
			if (files[i].startsWith("_" + keyPrefix))
			{
				return new File(getCoverDir(), files[i]).getAbsolutePath();
			}
		}
		return null;
	}

	public static String hashKey(String key)
	{
		// The same hex hash that encodeFileName appends to a name.
		return Integer.toHexString(key.hashCode());
	}

	/** The file the page cache keeps of a book file (the file browser's and reader's cache). */
	public static String toCacheName(String path)
	{
		return new File(PathUtils.buildPath("/cache"), encodeFileName(path)).getAbsolutePath();
	}

	/** The file of a book file's cover in the cover cache. */
	public static String toCoverCacheName(String path)
	{
		// Uses the cover path scheme, keyed by the file path instead of a book id.
		return getCoverFilePath(path);
	}
}

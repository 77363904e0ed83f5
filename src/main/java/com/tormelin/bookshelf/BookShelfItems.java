/*
 * Reads and writes shelf rows through the database helper from CacheFactory and defines the row
 * type BookItem and its flag enum. New rows go through createBookItem or prepare so that type,
 * folder, file name, creation time and book id are filled in before saving. Folders are rows whose
 * bookClass holds the parent folder path and whose name extends it, so getFolderPath and getPath
 * walk the tree by string slicing. coverMap is a static map shared by all callers.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.record.BookIdUtils;
import com.tormelin.bookshelfdb.BookShelfDbHelper;
import com.tormelin.bookshelfdb.CacheFactory;
import com.tormelin.changdulib.util.storage.PathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The items on the shelf: books (files) and folders (rows with file type 1), each in a folder named
 * by its path from the root folder "书架" (for example "书架/小说").
 */
public class BookShelfItems
{
	/** The shelf's root folder. */
	public static final String ROOT_FOLDER = "\u4e66\u67b6";

	/**
	 * Static and never cleared here, so entries last as long as the process.
	 */
	private static final HashMap<String, String> coverMap = new HashMap<String, String>();

	/** Book ids by book path, filled as rows are read. */
	public static Map<String, String> coverMap()
	{
		return coverMap;
	}

	/**
	 * Fills what a row needs before it is saved: type, folder, file name, creation time, and the
	 * book id an online book's entry carries.
	 */
	public static void prepare(BookItem item)
	{
		// A null item is ignored, which lets createBookItem and callers pass rows straight
		// through.
		if (item == null)
		{
			return;
		}
		if (item.type == null)
		{
			item.type = BookItemType.NONE;
		}
		if (TextUtils.isEmpty(item.bookClass))
		{
			item.bookClass = ROOT_FOLDER;
		}
		if (TextUtils.isEmpty(item.fileName))
		{
			// name was taken from the path's last segment in the BookItem constructor, so a new
			// item's file name defaults to that.
			item.fileName = item.name;
		}
		// Only a zero time is replaced, so re-preparing a saved row keeps its original creation
		// time.
		if (item.createTime == 0)
		{
			item.createTime = System.currentTimeMillis();
		}
		// The id is looked up only when it is still missing and the path is one BookIdUtils
		// recognizes as a book file.
		if (TextUtils.isEmpty(item.bookId) && BookIdUtils.isBookFile(item.path))
		{
			item.bookId = BookIdUtils.getBookRecord(item.path).bookId;
		}
	}

	public static BookItem createBookItem(String path, BookItemType type)
	{
		BookItem item = new BookItem(path);
		item.type = type;
		prepare(item);
		return item;
	}

	/** Puts a book file on the shelf as a new book (again, if it was taken off). */
	public static void addBookFile(File file)
	{
		BookShelfDbHelper db = CacheFactory.getBookShelfDbHelper();
		// An existing row is reused, so a re-added book keeps its fields and only loses its
		// deleted mark; only a path with no row becomes a NEW item.
		BookItem item = db.getItemByPath(file.getAbsolutePath());
		if (item == null)
		{
			item = createBookItem(file.getAbsolutePath(), BookItemType.NEW);
		}
		item.delFlag = 0;
		db.saveItemRecord(item);
	}

	/** Puts the book files at those paths on the shelf. */
	public static void importBooks(ArrayList<String> paths)
	{
		for (String path : paths)
		{
			addBookFile(new File(path));
		}
	}

	/** The items shown in a folder (only its folders when asked); null when it holds none. */
	public static ArrayList<BookItem> listFolderItems(String folder, boolean foldersOnly)
	{
		BookShelfDbHelper db = CacheFactory.getBookShelfDbHelper();
		// foldersOnly chooses getBookItemsByClass, otherwise getItemsByClass; both are queried by
		// the folder path string.
		return foldersOnly ? db.getBookItemsByClass(folder) : db.getItemsByClass(folder);
	}

	/** Takes the "new" mark off the book. */
	public static void clearBookState(String path)
	{
		BookShelfDbHelper db = CacheFactory.getBookShelfDbHelper();
		BookItem item = db.getItemByPath(path);
		// Saves only when the type actually changes, which avoids a write for books already marked
		// NONE.
		if (item != null && item.type != BookItemType.NONE)
		{
			item.type = BookItemType.NONE;
			db.saveItemRecord(item);
		}
	}

	/** The modified time of a shelf row, or else of the file. */
	public static long getModifiedTime(BookItem item, File file)
	{
		// A non-null row always wins, even when its updateTime is 0; the file's time is used only
		// when there is no row.
		return item != null ? item.updateTime : file.lastModified();
	}

	/**
	 * The place of a book the app keeps in its own storage among those books (by name); -1 for
	 * the user's files.
	 */
	public static int getResourceIndex(File file)
	{
		String[] names = new File(PathUtils.getAlternateShelfDirectory()).list();
		// A file outside the alternate shelf directory, or a directory that cannot be listed,
		// gives -1.
		if (names == null || !file.getParentFile().getAbsolutePath().equals(PathUtils.getAlternateShelfDirectory()))
		{
			return -1;
		}
		// binarySearch needs the sorted list; a name that is not found gives a negative insertion
		// point, which max clamps to -1, so with names {a,b,c} file b gives 1 and file d gives -1.
		Arrays.sort(names);
		return Math.max(-1, Arrays.binarySearch(names, file.getName()));
	}

	/** The book id the shelf holds for the file; null when it is not on the shelf. */
	public static String getBookIdByFilePath(String path)
	{
		BookItem item = CacheFactory.getBookShelfDbHelper().getItemByPath(path);
		return item == null ? null : item.bookId;
	}

	/** The book now being read: its read time on the shelf becomes now. */
	public static void setCurrentBook(String path, String bookId)
	{
		CacheFactory.getBookShelfDbHelper().touchItem(path, bookId, false);
	}

	public static void setCurrentBookPath(String path)
	{
		setCurrentBook(path, null);
	}

	/** A book is no longer new on the shelf. */
	public static void clearNewFlag(String bookId)
	{
		BookShelfDbHelper db = CacheFactory.getBookShelfDbHelper();
		ArrayList<BookItem> items = db.getItemsByBookId(bookId);
		// A null result from the database is treated as no items; every row with the id is reset,
		// since one book id can stand at several paths.
		for (int i = 0; items != null && i < items.size(); i++)
		{
			BookItem item = items.get(i);
			db.updateItemState(item.path, bookId, BookItemType.NONE);
		}
	}

	/** One row of the shelf. */
	public static class BookItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String path;
		public String name;
		public long createTime;
		public BookItemType type;
		public String bookId;
		public String bookCover;
		public String bookClass;
		public int fileType;
		public long readTime;
		public String bookAuthor;
		public String imgUrl;
		public String introduction;
		public String fileName;
		public String readUrl;
		public int resType;
		public long updateTime;
		public int chapterNum;
		public int coverType;
		public int coverIndex;
		public int delFlag;
		public String fileMd5;
		public String customCover;
		/** A cover image of the user's choice, and the picture a type-1 cover shows. */
		public String customCoverPath;
		public String coverPath;
		/** 1 once the user has picked a cover picture (coverPath). */
		public int coverFlag;
		/** The remark of the download that brings the book, while it is on its way. */
		public String downloadKey;
		/** The mark on the cover (0 none, 2 marked) and the state it was set from. */
		public int state;
		public int position;

		public BookItem(String path)
		{
			this.path = path;
			// A null path gives an empty name instead of failing in File.
			this.name = path == null ? "" : new File(path).getName();
		}

		public boolean isFolder()
		{
			return fileType == 1;
		}

		public boolean isFile()
		{
			return !isFolder();
		}

		public boolean isBook()
		{
			// A placeholder with a downloadKey counts as a file but not as a book, since its file
			// is not there yet.
			return isFile() && downloadKey == null;
		}

		/** A book still being downloaded: it stands on the shelf without its file. */
		public boolean isPlaceholder()
		{
			return downloadKey != null;
		}

		/** A book the app keeps in its own storage rather than one of the user's files. */
		public boolean isBuiltIn()
		{
			// Compares against the app's private files directory, so any path under it counts as
			// built in.
			return path != null && path.startsWith(ApplicationInit.appContext.getFilesDir().getAbsolutePath());
		}

		/** A book or folder that is still there: a folder row, or a book whose file exists. */
		public boolean isValid()
		{
			// The empty-path check runs first, so getFile is never called with a null path.
			return !TextUtils.isEmpty(path) && (isFolder() || getFile().exists());
		}

		public String getFilePath()
		{
			return path;
		}

		public File getFile()
		{
			return new File(path);
		}

		/** The folder a folder item holds, or the folder a book stands in. */
		public String getFolderPath()
		{
			String folder = TextUtils.isEmpty(bookClass) ? ROOT_FOLDER : bookClass;
			// A folder item named 小说 with an empty bookClass gives 书架/小说, while a book whose
			// bookClass is 书架/小说 gives 书架/小说 as well.
			return isFolder() ? folder + "/" + name : folder;
		}

		/** The folder one level above the item's own: where moving it out of its folder puts it. */
		public String getPath()
		{
			String folder = TextUtils.isEmpty(bookClass) ? ROOT_FOLDER : bookClass;
			int slash = folder.lastIndexOf('/');
			// bookClass 书架/小说 gives 书架; the root 书架 has no slash, so it stays 书架 and an item at
			// the root cannot move higher.
			return slash < 0 ? folder : folder.substring(0, slash);
		}

		/** The folder item that holds this item; null at the root. */
		public BookItem getParentItem()
		{
			// Looks up the row whose path is the bookClass with a leading slash.
			return CacheFactory.getBookShelfDbHelper().getItemByPath("/" + bookClass);
		}

		/** The items in this folder. */
		public ArrayList<BookItem> getChildren()
		{
			ArrayList<BookItem> children = isFolder() ? CacheFactory.getBookShelfDbHelper().getItemsByClass(getFolderPath()) : null;
			// Never returns null: a book or an empty query gives an empty list.
			return children == null ? new ArrayList<BookItem>() : children;
		}

		@Override
		public boolean equals(Object o)
		{
			// Rows are equal by path alone, and two null paths are equal; hashCode also uses only
			// the path, with 0 for null, so the two stay consistent in hash sets.
			return o instanceof BookItem && TextUtils.equals(path, ((BookItem) o).path);
		}

		@Override
		public int hashCode()
		{
			return path == null ? 0 : path.hashCode();
		}
	}

	/** The state stored in a row's flag column, as its ordinal. */
	public enum BookItemType
	{
		NONE, NEW;

		public static BookItemType fromCode(int code)
		{
			// An unknown code such as -1 or 5 falls back to NONE instead of failing.
			return code >= 0 && code < values().length ? values()[code] : NONE;
		}

		public String getCode()
		{
			// The ordinal as text, so NEW gives "1"; fromCode reverses it, so the order of the
			// constants must not change.
			return String.valueOf(ordinal());
		}
	}
}

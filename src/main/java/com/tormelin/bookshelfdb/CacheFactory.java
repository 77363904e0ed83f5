package com.tormelin.bookshelfdb;

import com.tormelin.bookshelf.BookShelfItems.BookItem;
import com.tormelin.common.UrlProcessor;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.util.ArrayList;

/**
 * Hands out the app's local stores, one of each.
 */
public class CacheFactory
{
	private static final CacheFactory instance = new CacheFactory();
	private static BookShelfDbHelper bookShelfDbHelper;
	private static ChapterDb chapterDb;
	private static FileInfoStore fileInfoStore;
	private static CacheStore cacheStore;

	public static CacheFactory getInstance()
	{
		return instance;
	}

	public static synchronized BookShelfDbHelper getBookShelfDbHelper()
	{
		if (bookShelfDbHelper == null)
		{
			bookShelfDbHelper = new BookShelfDbHelper();
		}
		return bookShelfDbHelper;
	}

	public static synchronized ChapterDb getChapterDb()
	{
		if (chapterDb == null)
		{
			chapterDb = new ChapterDb();
		}
		return chapterDb;
	}

	public static synchronized FileInfoStore getFileInfoStore()
	{
		if (fileInfoStore == null)
		{
			fileInfoStore = new FileInfoStore();
		}
		return fileInfoStore;
	}

	/** The store of search history and other caches. */
	public static synchronized CacheStore getCacheStore()
	{
		if (cacheStore == null)
		{
			cacheStore = new CacheStore();
		}
		return cacheStore;
	}

	/** The signed-in user's private messages and blocked users. */
	public static MessageMetaDBHelper getMessageMetaDBHelper()
	{
		return new MessageMetaDBHelper(SessionManager.getCurrentUser().getUserId());
	}

	/** The search history: kept in the cache store. */
	public static CacheStore getDatabase()
	{
		return getCacheStore();
	}

	/** What knows of the app's downloads. */
	public static CacheFactory getDownloadDbHelper()
	{
		return instance;
	}

	/** Whether a download is queued or under way. */
	public boolean hasActiveTask()
	{
		return DownloadManagerService.busy;
	}

	/** The shelf items of a book id; null when it is not on the shelf. */
	public ArrayList<BookItem> findBooks(String bookId)
	{
		return getBookShelfDbHelper().getItemsByBookId(bookId);
	}

	/** The online chapter kept on this device (see {@link ChapterDb#queryChapter}). */
	public android.database.Cursor queryChapter(String bookId, int chapterIndex)
	{
		return getChapterDb().queryChapter(bookId, chapterIndex);
	}

	/** The shelf's books, for a search. */
	public static CacheFactory getBookStore()
	{
		return instance;
	}

	/** The books on the shelf whose name or author holds the keyword. */
	public ArrayList<BookItem> queryBooks(String keyword)
	{
		ArrayList<BookItem> found = new ArrayList<BookItem>();
		for (BookItem item : getBookShelfDbHelper().getNormalFileItems())
		{
			if (item.name != null && item.name.contains(keyword) || item.bookAuthor != null && item.bookAuthor.contains(keyword))
			{
				found.add(item);
			}
		}
		return found;
	}

	/** The first shelf item of a book id (a book already fetched); null when there is none. */
	public BookItem get(String bookId)
	{
		ArrayList<BookItem> items = findBooks(bookId);
		return items == null || items.isEmpty() ? null : items.get(0);
	}

	/** The full address of a server address (the server's base and the session added). */
	public String resolveUrl(String url)
	{
		return UrlProcessor.process(url);
	}
}

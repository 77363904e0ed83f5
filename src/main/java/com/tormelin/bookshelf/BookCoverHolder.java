/*
 * Carries the image view and the book item of one cover load, with a refresh flag, from the code
 * that loads the cover to the handler that uses it.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A cover load on its way to the main thread: the view and the book it was loaded for.
 */
class BookCoverHolder
{
	private final ImageView imageView;
	/**
	 * Set after construction, so it stays null until setBook is called.
	 */
	private BookShelfItems.BookItem bookItem;
	private boolean needRefresh;

	/** The cover bitmap, when one is at hand already, is not kept: the handler reads it anew. */
	BookCoverHolder(ImageView imageView, Bitmap cover)
	{
		this.imageView = imageView;
	}

	void setBook(BookShelfItems.BookItem item)
	{
		bookItem = item;
	}

	void setNeedRefresh(boolean refresh)
	{
		needRefresh = refresh;
	}

	ImageView getImageView()
	{
		return imageView;
	}

	BookShelfItems.BookItem getBookItem()
	{
		return bookItem;
	}
}

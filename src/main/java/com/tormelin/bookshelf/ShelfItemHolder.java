/*
 * An immutable pair of a shelf row and its position among the shown items, set as a cover view's
 * tag so that drawing and taps can find the book behind the view.
 */
package com.tormelin.bookshelf;

/**
 * The tag of a cover on the shelf: the book it shows and its place in the shown items.
 */
class ShelfItemHolder
{
	private final BookShelfItems.BookItem bookItem;
	private final int position;

	ShelfItemHolder(BookShelfItems.BookItem item, int position)
	{
		this.bookItem = item;
		this.position = position;
	}

	BookShelfItems.BookItem getBookItem()
	{
		return bookItem;
	}

	int getPosition()
	{
		return position;
	}
}

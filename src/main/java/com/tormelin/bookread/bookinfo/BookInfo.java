/*
 * Immutable holder of a book's id and name, filled by BookIdUtils.parseBookInfo from an entry
 * file. Either value is null when the file lacks it.
 */
package com.tormelin.bookread.bookinfo;

/**
 * An online book's entry file as read back: the book's id on the server and its name.
 */
public class BookInfo
{
	private final String bookId;
	private final String bookName;

	public BookInfo(String bookId, String bookName)
	{
		this.bookId = bookId;
		this.bookName = bookName;
	}

	public String getBookId()
	{
		return bookId;
	}

	public String getBookName()
	{
		return bookName;
	}
}

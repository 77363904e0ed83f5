/*
 * Result of BookIdUtils.getBookRecord. bookId is null when neither an entry file nor the shelf
 * knows the file.
 */
package com.tormelin.bookread.record;

/**
 * What the app knows of a book file: the id of the book on the server (null for a file of the
 * user's own).
 */
public class BookRecord
{
	public String bookId;
}

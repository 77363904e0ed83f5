/*
 * Immutable record of one recommended book, built by RecommendAdapter from the server's book info.
 * href is the read address that TextViewerActivity.openBook executes; only linkUrl can change.
 */
package com.tormelin.bookread.text;

/**
 * A book recommended on the end page.
 */
class RecommendBook
{
	final String author;
	final String bookName;
	final String bookId;
	final String resTypeCaption;
	final String bookCoverUrl;
	final String href;
	final String introduce;
	/**
	 * Kept as the integer the server sent.
	 */
	final int sameAuthor;
	final String extMsg;
	/** Where a tap leads instead of opening the book; none by default. */
	String linkUrl;

	RecommendBook(String author, String bookName, String bookId, String resTypeCaption, String bookCoverUrl, String href,
			String introduce, int sameAuthor, String extMsg)
	{
		this.author = author;
		this.bookName = bookName;
		this.bookId = bookId;
		this.resTypeCaption = resTypeCaption;
		this.bookCoverUrl = bookCoverUrl;
		this.href = href;
		this.introduce = introduce;
		this.sameAuthor = sameAuthor;
		this.extMsg = extMsg;
	}
}

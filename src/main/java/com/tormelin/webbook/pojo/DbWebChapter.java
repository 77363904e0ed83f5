/*
 * Holds one stored chapter of a web book as an immutable value; every field is final and is set
 * once in the constructor.
 */
package com.tormelin.webbook.pojo;

/**
 * A chapter of a web book kept on the device: the book, the chapter's place and name, and its
 * text file.
 */
public class DbWebChapter
{
	public final String bookId;
	public final int chapterIndex;
	public final String chapterName;
	public final String path;

	public DbWebChapter(String bookId, int chapterIndex, String chapterName, String path)
	{
		this.bookId = bookId;
		this.chapterIndex = chapterIndex;
		this.chapterName = chapterName;
		this.path = path;
	}
}

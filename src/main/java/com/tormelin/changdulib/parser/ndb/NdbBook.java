/*
 * Stands for a .ndb book without reading it. open only keeps the path, isValid is always false and
 * the type is always 0, so ChapterSource.open refuses every .ndb file with an IOException.
 */
package com.tormelin.changdulib.parser.ndb;

import java.io.File;

/**
 * A book in the maker's own .ndb format. No description of that format can be had, so no .ndb
 * file is read: every one opens as not valid, and its callers say it can't be opened.
 */
public class NdbBook
{
	private final String path;

	private NdbBook(String path)
	{
		this.path = path;
	}

	public static NdbBook open(String path)
	{
		return new NdbBook(path);
	}

	/** Whether the book could be read: never, see above. */
	public boolean isValid()
	{
		return false;
	}

	/** 1 a text book; 0 not known. */
	public int getBookType()
	{
		return 0;
	}

	public String getName()
	{
		return new File(path).getName();
	}
}

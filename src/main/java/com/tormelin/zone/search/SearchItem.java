/*
 * An immutable search row: its type decides how data is to be read.
 */
package com.tormelin.zone.search;

/**
 * A row of the search list: its type (0 clear history, 1 blank, 16 shelf header, 17 store header,
 * 272/273 shelf book, 4096 store name, 4097 history, 4352 store book) and what it shows.
 */
public class SearchItem
{
	public final int type;
	/** A keyword, a shelf book or a store item, by the type. */
	public final Object data;

	public SearchItem(int type, Object data)
	{
		this.type = type;
		this.data = data;
	}
}

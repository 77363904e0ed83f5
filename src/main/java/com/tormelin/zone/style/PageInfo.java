/*
 * Plain paging state of a form list, filled and read by other code; only hasMore derives anything
 * from it.
 */
package com.tormelin.zone.style;

import com.tormelin.zone.style.view.FormView;

/**
 * The paging of a form's list: which page is shown, of what size, of how many records, and the
 * address of the list ({@code action}) that the next page is asked from.
 */
public class PageInfo
{
	public int itemIndex;
	public int tabIndex;
	public int pageIndex;
	public int pageSize;
	public int recordNum;
	public String action;
	public FormView formView;

	/** Whether records remain after the pages shown. */
	public boolean hasMore()
	{
		// pageIndex counts pages already shown: with size 10 and 25 records this is true at page 2
		// (20 < 25) and false at page 3 (30 >= 25).
		return pageIndex * pageSize < recordNum;
	}
}

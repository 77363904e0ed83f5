/*
 * Filter over the open activities that accepts only the text reader; the constructor keeps nothing
 * from the page.
 */
package com.tormelin.favorite;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.common.ActivityStack;

/**
 * Finds the open reader, which closes before a note opens the book anew.
 */
class ReaderActivityFilter implements ActivityStack.ActivityFilter
{
	ReaderActivityFilter(BookNoteFragment fragment)
	{
	}

	@Override
	public boolean accept(BaseActivity activity)
	{
		return activity instanceof TextViewerActivity;
	}
}

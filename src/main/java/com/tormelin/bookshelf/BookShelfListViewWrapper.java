/*
 * A FrameLayout that holds the shelf's list as its first child and hands it out through a().
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Holds the shelf's list, so that the pull layout around it asks the list whether it is at its top.
 */
public class BookShelfListViewWrapper extends FrameLayout
{
	public BookShelfListViewWrapper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** The wrapped list. */
	public AdapterView a()
	{
		// Casts whatever the first child is, so the list must be added first; with no child it
		// returns null.
		return (AdapterView) getChildAt(0);
	}
}

/*
 * A frame for the view an empty shelf shows; it adds nothing to FrameLayout beyond the constructor
 * that layout inflation calls.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds what an empty shelf shows; it never scrolls, so it is always at its top and bottom.
 */
public class BookShelfEmptyViewWrapper extends FrameLayout
{
	public BookShelfEmptyViewWrapper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}

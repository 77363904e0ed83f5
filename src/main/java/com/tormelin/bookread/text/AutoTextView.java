/*
 * A plain TextView with only the context constructor, so it can be built from code but not
 * inflated from a layout.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.widget.TextView;

/**
 * A text view for a book's name under its cover.
 */
public class AutoTextView extends TextView
{
	public AutoTextView(Context context)
	{
		super(context);
	}
}

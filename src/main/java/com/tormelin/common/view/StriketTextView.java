/*
 * Adds nothing to TextView beyond the two-argument constructor that a layout file inflates it
 * with.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text of a price or a count, as the page gives it (its markup may strike a part through). */
public class StriketTextView extends TextView
{
	public StriketTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}

/*
 * Shows which of the header's adverts is current as a 1-based "index/count" text, and shows
 * nothing when there are none.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tells which of the header's adverts is shown: "2/3".
 */
public class AdvertIndicator extends TextView
{
	private int count;

	public AdvertIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCount(int count)
	{
		this.count = count;
		setCurrent(0);
	}

	void setCurrent(int index)
	{
		// The index wraps by the count, so index 4 with 3 adverts reads "2/3".
		setText(count == 0 ? "" : (index % count + 1) + "/" + count);
	}
}

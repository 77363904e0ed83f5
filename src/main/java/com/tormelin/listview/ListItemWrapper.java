/*
 * An immutable record of one fixed row. The delegates find it again by comparing its view by
 * identity, so its view stands for the row.
 */
package com.tormelin.listview;

import android.view.View;

/**
 * A fixed header or footer row of a list: its view, the data the list answers for it, and whether
 * it can be selected.
 */
public class ListItemWrapper
{
	public final View view;
	public final Object data;
	public final boolean isSelectable;

	public ListItemWrapper(View view, Object data, boolean isSelectable)
	{
		this.view = view;
		this.data = data;
		this.isSelectable = isSelectable;
	}
}

package com.tormelin.listview;

import android.view.View;

/** A fixed row of a list (a header or a footer): its view, its data, and whether it can be picked. */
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

/*
 * Defines the operations a list component offers its owner, and gives subclasses three helpers
 * that keep header and footer rows in ArrayLists of ListItemWrapper. The lists belong to the
 * subclass, which passes the right one into each helper. Such lists are what HeaderFooterAdapter
 * takes to lay out its fixed rows.
 */
package com.tormelin.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list built in code that keeps its fixed header and footer rows apart from the list view; the
 * rows show through the adapter the delegate wraps.
 */
public abstract class ListViewDelegate
{
	public abstract View createView(Context context);

	public abstract void setVisibility(int visibility);

	public abstract void addHeaderView(View view);

	public abstract void addHeaderView(View view, Object data, boolean isSelectable);

	public abstract void removeHeaderView(View view);

	public abstract boolean hasHeaderView(View view);

	public abstract void addFooterView(View view);

	public abstract void addFooterView(View view, Object data, boolean isSelectable);

	public abstract boolean hasFooterView(View view);

	public abstract void removeFooterView(View view);

	public abstract void setAdapterListener(AdapterListener adapterListener);

	public abstract void setDivider(Drawable divider);

	public abstract void setDividerHeight(int height);

	public abstract void setOnItemClickListener(AdapterView.OnItemClickListener listener);

	public abstract void setOnScrollListener(AbsListView.OnScrollListener scrollListener);

	public abstract void setAdapter(ListAdapter adapter);

	public abstract void setSelection(int position);

	public abstract boolean isLoadingFooterShown();

	public abstract void showLoadingFooter();

	public abstract void hideLoadingFooter();

	protected void addFixedView(View view, Object data, boolean isSelectable, ArrayList<ListItemWrapper> target)
	{
		// Rows are appended, so the order of calls is the order of the rows. The same view may be
		// added twice and then appears twice.
		target.add(new ListItemWrapper(view, data, isSelectable));
	}

	/** Takes out the first row of that very view. */
	protected void removeFixedView(View view, ArrayList<ListItemWrapper> target)
	{
		for (int i = 0; i < target.size(); i++)
		{
			// Matches by identity, not equals, and stops at the first match, so a view added twice
			// needs two removals. A view that is not present leaves the list as it was.
			if (target.get(i).view == view)
			{
				target.remove(i);
				return;
			}
		}
	}

	protected boolean hasFixedView(View view, ArrayList<ListItemWrapper> target)
	{
		// A linear scan by identity, the same test removeFixedView uses.
		for (ListItemWrapper item : target)
		{
			if (item.view == view)
			{
				return true;
			}
		}
		return false;
	}
}

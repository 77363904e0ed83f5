/*
 * Flattens sections into list rows: section s takes one header row and getChildCount(s) child
 * rows, and every lookup walks the sections from the first, adding up those sizes, so each lookup
 * takes time in proportion to the number of sections. getView, getItem and getItemId split a
 * position through getSectionForPosition and getPositionInSectionForPosition. The two view types
 * let the list recycle header views and child views apart.
 */
package com.tormelin.common.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter made of sections: each section is one header row followed by its child rows.
 * Subclasses give the sections; this class maps list positions onto them.
 */
public abstract class SectionedListAdapter extends BaseAdapter
{
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CHILD = 1;

	public abstract int getSectionCount();

	public abstract int getChildCount(int section);

	public abstract Object getChild(int section, int position);

	public abstract long getChildId(int section, int position);

	public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount()
	{
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++)
		{
			// A section with no children still adds its header row.
			count += getChildCount(section) + 1;
		}
		return count;
	}

	/** True when the list row at position is a section header. */
	public boolean isSectionHeader(int position)
	{
		int start = 0;
		// The loop stops once a section's start passes the position; a negative position gives
		// false.
		for (int section = 0; section < getSectionCount() && start <= position; section++)
		{
			if (start == position)
			{
				return true;
			}
			start += getChildCount(section) + 1;
		}
		return false;
	}

	/** The section the list row at position belongs to, or -1 past the end. */
	public int getSectionForPosition(int position)
	{
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++)
		{
			start += getChildCount(section) + 1;
			if (position < start)
			{
				// With sections of 2 and 3 children, rows 0 to 2 are section 0 and rows 3 to 6 are
				// section 1, so position 4 gives 1.
				return section;
			}
		}
		return -1;
	}

	/** The place of the list row at position among its section's children; -1 for a header. */
	public int getPositionInSectionForPosition(int position)
	{
		int start = 0;
		for (int section = 0; section < getSectionCount(); section++)
		{
			int size = getChildCount(section) + 1;
			if (position < start + size)
			{
				// Position 4 in that layout: section 1 starts at 3 with size 4, giving 4 - 3 - 1 =
				// 0; a header row gives -1.
				return position - start - 1;
			}
			start += size;
		}
		return -1;
	}

	@Override
	public Object getItem(int position)
	{
		int child = getPositionInSectionForPosition(position);
		// Header rows have no item: null here, and -1 from getItemId.
		return child < 0 ? null : getChild(getSectionForPosition(position), child);
	}

	@Override
	public long getItemId(int position)
	{
		int child = getPositionInSectionForPosition(position);
		return child < 0 ? -1 : getChildId(getSectionForPosition(position), child);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int section = getSectionForPosition(position);
		int child = getPositionInSectionForPosition(position);
		if (child < 0)
		{
			return getSectionHeaderView(section, convertView, parent);
		}
		return getChildView(section, child, convertView, parent);
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_CHILD;
	}
}

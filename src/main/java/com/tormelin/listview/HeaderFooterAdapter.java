/*
 * Presents one list made of three bands: the header rows, the wrapped adapter's rows, then the
 * footer rows. Every position-based call goes through fixed, which answers the ListItemWrapper for
 * a header or footer position, or null for a middle one. A middle position is then shifted down by
 * the header count before it reaches the wrapped adapter. Data-set observers and the view type
 * count belong to the wrapped adapter alone.
 */
package com.tormelin.listview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Shows the fixed header rows, then the adapter's rows, then the fixed footer rows.
 */
public class HeaderFooterAdapter implements WrapperListAdapter
{
	private final ListAdapter adapter;
	private final ArrayList<ListItemWrapper> headers;
	private final ArrayList<ListItemWrapper> footers;

	public HeaderFooterAdapter(ListAdapter adapter, ArrayList<ListItemWrapper> headers, ArrayList<ListItemWrapper> footers)
	{
		this.adapter = adapter;
		// The given lists are kept, not copied, so rows later added to or removed from them show
		// here on the next query. No observer is told of such changes, and a null list becomes an
		// empty band.
		this.headers = headers == null ? new ArrayList<ListItemWrapper>() : headers;
		this.footers = footers == null ? new ArrayList<ListItemWrapper>() : footers;
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return adapter;
	}

	/** The fixed row at that position, or null for a row of the adapter. */
	private ListItemWrapper fixed(int position)
	{
		if (position < headers.size())
		{
			return headers.get(position);
		}
		// Example with 2 headers, 5 adapter rows and 1 footer: position 7 gives 7-2-5 = 0, the
		// first footer. Position 4 gives -3, so fixed answers null and the row is adapter row 2.
		int footer = position - headers.size() - adapter.getCount();
		return footer >= 0 ? footers.get(footer) : null;
	}

	@Override
	public int getCount()
	{
		return headers.size() + adapter.getCount() + footers.size();
	}

	@Override
	public Object getItem(int position)
	{
		ListItemWrapper row = fixed(position);
		return row != null ? row.data : adapter.getItem(position - headers.size());
	}

	@Override
	public long getItemId(int position)
	{
		// Fixed rows have no id of their own and answer -1.
		return fixed(position) != null ? -1 : adapter.getItemId(position - headers.size());
	}

	@Override
	public boolean hasStableIds()
	{
		return adapter.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ListItemWrapper row = fixed(position);
		return row != null ? row.view : adapter.getView(position - headers.size(), convertView, parent);
	}

	@Override
	public int getItemViewType(int position)
	{
		// ListView keeps no recycled views for the header-or-footer type, so a fixed row always
		// shows its stored view. That is why getViewTypeCount can report the wrapped adapter's
		// count alone.
		return fixed(position) != null ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - headers.size());
	}

	@Override
	public int getViewTypeCount()
	{
		return adapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty()
	{
		// Only the wrapped rows count here, so fixed rows alone still leave the list empty.
		return adapter.isEmpty();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// False makes the list ask isEnabled for each row, and there a fixed row answers its own
		// isSelectable flag.
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		ListItemWrapper row = fixed(position);
		return row != null ? row.isSelectable : adapter.isEnabled(position - headers.size());
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		adapter.unregisterDataSetObserver(observer);
	}
}

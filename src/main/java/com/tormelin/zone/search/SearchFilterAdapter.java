/*
 * Shows each filter group as a FlowLayout of tappable TextViews, built anew on every getView call
 * without reusing convertView. A tap flips the choice's isSelected flag inside the filter data and
 * calls notifyDataSetChanged, which rebuilds the rows in their new colors. The picks therefore
 * live in the filter objects, not in the adapter.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.common.view.FlowLayout;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;

import java.util.ArrayList;

/**
 * The filter screen's rows, one a filter group: its choices, of which a tap picks or drops one
 * (one at most in a single-choice group).
 */
public class SearchFilterAdapter extends BaseAdapter
{
	/**
	 * Text colors for picked and unpicked choices.
	 */
	private static final int PICKED = Color.rgb(0x1E, 0x88, 0xE5);
	private static final int UNPICKED = Color.rgb(0x42, 0x42, 0x42);
	private final Activity activity;
	private ArrayList<NdSearchFilterData.SearchFilter> filters;

	public SearchFilterAdapter(Activity activity)
	{
		this.activity = activity;
	}

	public void setData(ArrayList<NdSearchFilterData.SearchFilter> filters)
	{
		this.filters = filters;
	}

	@Override
	public int getCount()
	{
		// Without data the list has no rows, so getView is not asked for any before setData.
		return filters == null ? 0 : filters.size();
	}

	@Override
	public Object getItem(int position)
	{
		return filters.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final NdSearchFilterData.SearchFilter filter = filters.get(position);
		FlowLayout row = new FlowLayout(activity);
		// Padding values are pixels, not density-scaled.
		row.setPadding(24, 16, 24, 16);
		// A group with a null choice list shows an empty row.
		for (int i = 0; filter.searchFilterInfos != null && i < filter.searchFilterInfos.size(); i++)
		{
			final NdSearchFilterData.SearchFilterInfo info = filter.searchFilterInfos.get(i);
			TextView choice = new TextView(activity);
			choice.setText(info.name);
			choice.setPadding(16, 8, 16, 8);
			choice.setTextColor(info.isSelected ? PICKED : UNPICKED);
			choice.setSelected(info.isSelected);
			choice.setTag(info);
			choice.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// In a single-choice group, picking clears every choice first. Example: A is
					// picked, a tap on B leaves only B; tapping B again drops it, so no choice at
					// all is allowed.
					boolean pick = !info.isSelected;
					if (pick && filter.selectModel == NdDataConst.SelectModel.RADIO)
					{
						for (NdSearchFilterData.SearchFilterInfo other : filter.searchFilterInfos)
						{
							other.isSelected = false;
						}
					}
					info.isSelected = pick;
					// Rebuilds all rows so the colors follow the changed flags.
					notifyDataSetChanged();
				}
			});
			row.addView(choice);
		}
		return row;
	}
}

/*
 * Tabs are TextViews built by setTabs and kept in two parallel lists, tabs and tabViews. The
 * styling setters only store a value and call styleTabs, so they work before or after setTabs,
 * while setTabs and the divider setter call addTabViews, which clears and rebuilds the children.
 * setTabs selects no tab; a selection comes only from a tap or from setSelectedTabIndex.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of equally wide tabs: the chosen tab shows the selected state and the listener
 * is told of each choice, whether made by a tap or by {@link #setSelectedTabIndex(int)}.
 */
public class TabGroup extends LinearLayout
{
	/** One tab and the title it shows. */
	public static class Tab
	{
		final String title;

		public Tab(String title)
		{
			this.title = title;
		}
	}

	/** Told which tab was chosen. */
	public interface OnTabChangeListener
	{
		void onTabChanged(Tab tab, int index);
	}

	private final List<Tab> tabs = new ArrayList<Tab>();
	private final List<TextView> tabViews = new ArrayList<TextView>();
	private int dividerResource;
	private int dividerWidth;
	private ColorStateList titleColors;
	private int backgroundResource;
	private int[] padding;
	private OnTabChangeListener listener;

	public TabGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabs(Tab... newTabs)
	{
		tabs.clear();
		tabViews.clear();
		for (int i = 0; i < newTabs.length; i++)
		{
			// Each click listener keeps its own index, fixed when the tab is built.
			final int index = i;
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setText(newTabs[i].title);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSelectedTabIndex(index);
				}
			});
			tabs.add(newTabs[i]);
			tabViews.add(view);
		}
		styleTabs();
		addTabViews();
	}

	/** Puts a divider of the given drawable, widthPx wide, between neighbouring tabs. */
	public void setTabDividerResource(int drawableRes, int widthPx)
	{
		dividerResource = drawableRes;
		dividerWidth = widthPx;
		addTabViews();
	}

	public void setTabTitleColorStateListResource(int colorRes)
	{
		titleColors = getResources().getColorStateList(colorRes, getContext().getTheme());
		styleTabs();
	}

	public void setTabBackgroundResource(int drawableRes)
	{
		backgroundResource = drawableRes;
		styleTabs();
	}

	public void setTabPadding(int left, int top, int right, int bottom)
	{
		padding = new int[] { left, top, right, bottom };
		styleTabs();
	}

	public void setOnTabChangeListener(OnTabChangeListener listener)
	{
		this.listener = listener;
	}

	/** Marks the tab at index selected, the others not, and tells the listener. */
	public void setSelectedTabIndex(int index)
	{
		for (int i = 0; i < tabViews.size(); i++)
		{
			// An index outside the list deselects every tab; tabs.get then throws if a listener is
			// set.
			tabViews.get(i).setSelected(i == index);
		}
		if (listener != null)
		{
			// A tap on the tab already selected still tells the listener again.
			listener.onTabChanged(tabs.get(index), index);
		}
	}

	private void styleTabs()
	{
		for (TextView view : tabViews)
		{
			// A value left at null or 0 counts as unset and leaves the view as it is, so a style
			// can be set this way but not cleared.
			if (titleColors != null)
			{
				view.setTextColor(titleColors);
			}
			// The background goes first, since setting it replaces the padding.
			if (backgroundResource != 0)
			{
				view.setBackgroundResource(backgroundResource);
			}
			if (padding != null)
			{
				view.setPadding(padding[0], padding[1], padding[2], padding[3]);
			}
		}
	}

	private void addTabViews()
	{
		// The children are rebuilt from scratch, so dividers never pile up between calls.
		removeAllViews();
		for (int i = 0; i < tabViews.size(); i++)
		{
			if (i > 0 && dividerResource != 0)
			{
				View divider = new View(getContext());
				divider.setBackgroundResource(dividerResource);
				// With three tabs and 2 px dividers the children run tab, divider, tab, divider,
				// tab, and the tabs share what is left: a width of 304 gives 100 each.
				addView(divider, new LayoutParams(dividerWidth, LayoutParams.MATCH_PARENT));
			}
			addView(tabViews.get(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}

/*
 * After the list draws its rows, dispatchDraw asks the SectionedListAdapter for the header of the
 * section holding the first visible row, lays it out to the list's inner width and paints it over
 * the top, shifted up while the next section's header comes near. The click setters wrap the
 * caller's listener so that flat list positions reach it as a section and child index, mapped by
 * the same adapter.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list for a {@link SectionedListAdapter} that keeps the header of the top section pinned at the
 * top while scrolling, and reports clicks on child rows by section and place in section.
 */
public class PinnedHeaderListView extends ListView
{
	/** Told of a click on a child row. */
	public interface OnPinnedItemClickListener
	{
		void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);
	}

	/** Told of a long click on a child row. */
	public interface OnPinnedItemLongClickListener
	{
		boolean onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id);
	}

	/**
	 * Passed back as convertView on each draw, so the adapter can fill the same view again.
	 */
	private View pinnedHeader;

	public PinnedHeaderListView(Context context)
	{
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/** Clicks on child rows go to the listener; clicks on section headers are ignored. */
	public void setOnItemClickListener(final OnPinnedItemClickListener listener)
	{
		// Overloads the platform setter; header rows, and an adapter that is missing or of another
		// kind, give no call.
		super.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SectionedListAdapter adapter = getSectionedAdapter();
				if (adapter != null && !adapter.isSectionHeader(position))
				{
					listener.onItemClick(parent, view, adapter.getSectionForPosition(position),
							adapter.getPositionInSectionForPosition(position), id);
				}
			}
		});
	}

	/** Long clicks on child rows go to the listener; on section headers they are not handled. */
	public void setOnItemLongClickListener(final OnPinnedItemLongClickListener listener)
	{
		super.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				SectionedListAdapter adapter = getSectionedAdapter();
				if (adapter == null || adapter.isSectionHeader(position))
				{
					return false;
				}
				return listener.onItemLongClick(parent, view, adapter.getSectionForPosition(position),
						adapter.getPositionInSectionForPosition(position), id);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		SectionedListAdapter adapter = getSectionedAdapter();
		if (adapter == null || getChildCount() == 0)
		{
			return;
		}
		int first = getFirstVisiblePosition();
		int section = adapter.getSectionForPosition(first);
		if (section < 0)
		{
			return;
		}
		pinnedHeader = adapter.getSectionHeaderView(section, pinnedHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// An exact inner width and an unspecified height let the header take its natural height.
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = pinnedHeader.getMeasuredHeight();
		pinnedHeader.layout(0, 0, width, height);
		// The next section's header pushes the pinned one up as it reaches the top.
		int offset = 0;
		// Row first + 1 is child 1, so its top tells how close the next header is.
		if (getChildCount() > 1 && adapter.isSectionHeader(first + 1))
		{
			// Example: header height 40, no top padding and the next header's top at 25 give an
			// offset of -15, so the pinned one is drawn 15 px higher and ends where the next one
			// begins; at top 60 the minimum keeps 0.
			offset = Math.min(0, getChildAt(1).getTop() - getPaddingTop() - height);
		}
		canvas.save();
		// The translation places the header inside the list's padding.
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}

	private SectionedListAdapter getSectionedAdapter()
	{
		// Any other adapter gives null, which turns off pinning and the section click mapping.
		return getAdapter() instanceof SectionedListAdapter ? (SectionedListAdapter) getAdapter() : null;
	}
}

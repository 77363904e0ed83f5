/*
 * One page of the cover grid, laid out as table rows of cell views and addressed by a flat index
 * across rows. While ShelfDragHelper reports editing, the page intercepts every touch and passes
 * it to the helper, which uses cellIndexAt, getCell and isInCellCenter to turn positions into
 * cells. A touch down always asks the search callback to dismiss the search first. pageIndex lets
 * the helper turn page-local cell indexes into shelf positions.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

/**
 * One page of the grid: rows of covers. While the shelf is edited its touches go to the drag
 * helper (tap to select, drag to move or to drop on another item).
 */
public class BookShelfTableLayout extends TableLayout
{
	/** Told when the page moves, so panels over it can close. */
	public interface TableScrollListener
	{
		void hideEditIfVisible();
	}

	/** Told about the search box when the page is touched, chosen or shown. */
	public interface TableSearchCallback
	{
		boolean consumeBackPress();

		boolean dismissSearch();

		boolean onPageSelected(int position);

		boolean onPageEntered(int position);
	}

	private final int pageIndex;
	private ShelfDragHelper dragHelper;
	private TableSearchCallback searchCallback;
	/**
	 * Reused for each hit test so that scanning cells does not allocate.
	 */
	private final Rect hitRect = new Rect();

	public BookShelfTableLayout(Context context, int pageIndex)
	{
		super(context);
		this.pageIndex = pageIndex;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	void setDragHelper(ShelfDragHelper helper)
	{
		dragHelper = helper;
	}

	void setSearchCallback(TableSearchCallback callback)
	{
		searchCallback = callback;
	}

	/** The cell views of the page, row by row. */
	View getCell(int index)
	{
		for (int r = 0; r < getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup) getChildAt(r);
			// Walks rows and subtracts each row's size; with rows of 3 cells, index 4 skips row 0
			// and returns cell 1 of row 1. An index past the last cell gives null.
			if (index < row.getChildCount())
			{
				return row.getChildAt(index);
			}
			index -= row.getChildCount();
		}
		return null;
	}

	/** The index on the page of the cell under the point, -1 when none. */
	int cellIndexAt(float x, float y)
	{
		int index = 0;
		for (int r = 0; r < getChildCount(); r++)
		{
			ViewGroup row = (ViewGroup) getChildAt(r);
			// index counts every cell, hidden ones too, so it matches the flat index getCell uses.
			for (int c = 0; c < row.getChildCount(); c++, index++)
			{
				View cell = row.getChildAt(c);
				cell.getHitRect(hitRect);
				// A cell's hit rect is in its row's coordinates, so it is shifted by the row's
				// offset to match the page's touch coordinates.
				hitRect.offset(row.getLeft(), row.getTop());
				if (cell.getVisibility() == View.VISIBLE && hitRect.contains((int) x, (int) y))
				{
					return index;
				}
			}
		}
		return -1;
	}

	/** The middle half of a cell: a drop there goes into the item instead of beside it. */
	boolean isInCellCenter(int index, float x, float y)
	{
		View cell = getCell(index);
		View row = (View) cell.getParent();
		float cx = row.getLeft() + cell.getLeft() + cell.getWidth() / 2F;
		float cy = row.getTop() + cell.getTop() + cell.getHeight() / 2F;
		// Inside when within a quarter of the size from the middle on both axes; for a 200x300
		// cell that is 50px sideways and 75px up or down.
		return Math.abs(x - cx) < cell.getWidth() / 4F && Math.abs(y - cy) < cell.getHeight() / 4F;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_DOWN && searchCallback != null)
		{
			// Runs on every touch down, editing or not, and its result is ignored.
			searchCallback.dismissSearch();
		}
		// While editing every gesture is taken from the cells, so their own click handling never
		// sees it.
		return dragHelper != null && dragHelper.isEditing();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (dragHelper == null || !dragHelper.isEditing())
		{
			return super.onTouchEvent(ev);
		}
		// the page and the pull around it leave the gesture to the drag
		getParent().requestDisallowInterceptTouchEvent(true);
		// Reached only while editing with a helper set; otherwise the normal TableLayout handling
		// applies.
		return dragHelper.onTouch(this, ev);
	}
}

/*
 * Handles touches on a grid page while the shelf is edited, as BookShelfTableLayout forwards them.
 * A gesture runs down, move, then up or cancel, and the state between those steps is kept in from,
 * downX, downY and dragging. A short touch toggles the cell's selection, a move past the slop
 * starts a drag through ShelfSelectionManager, and the lift either drops onto the centre of a
 * target cell or moves the item there, all through EditModeListener. It also holds the shared sort
 * comparators.
 */
package com.tormelin.bookshelf;

import android.view.MotionEvent;
import android.view.View;

import com.tormelin.bookshelf.BookShelfItems.BookItem;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Edits the grid by touch: a tap selects a cover, a drag moves it to another place, and a drop on
 * the middle of another item puts both in a folder (or the dragged one into that folder).
 */
class ShelfDragHelper
{
	/** What the edited grid does with the gestures. */
	interface EditModeListener
	{
		void onDataChanged();

		void onReset();

		void swapItems(int i1, int i2);

		void moveItem(int from, int to);

		BookShelfTableLayout getTableLayout();

		boolean canDropItem(int from, int to);

		void dropItem(int from, int to);

		void toggleSelection(View view);

		View getEditMainView();

		int moveOutItem(BookItem item);

		void onEditExit();

		int getItemsPerPage();
	}

	/**
	 * Static and shared, so callers must not replace entries; the order is recent reading, then
	 * title under Chinese collation, then newest added.
	 */
	@SuppressWarnings("unchecked")
	private static final Comparator<BookItem>[] SORT_TYPES = new Comparator[] {
			// recently read first
			new Comparator<BookItem>()
			{
				@Override
				public int compare(BookItem a, BookItem b)
				{
					return Long.compare(b.readTime, a.readTime);
				}
			},
			// by name
			new Comparator<BookItem>()
			{
				private final Collator collator = Collator.getInstance(Locale.CHINA);

				@Override
				public int compare(BookItem a, BookItem b)
				{
					return collator.compare(ShelfSelectionManager.getDisplayTitle(a), ShelfSelectionManager.getDisplayTitle(b));
				}
			},
			// recently added first
			new Comparator<BookItem>()
			{
				@Override
				public int compare(BookItem a, BookItem b)
				{
					return Long.compare(b.createTime, a.createTime);
				}
			}};

	private final EditModeListener listener;
	private final ShelfSelectionManager selectionManager;
	private final int touchSlop;
	private boolean editing;
	/**
	 * The page-local cell index under the touch down, -1 when no gesture is in progress.
	 */
	private int from = -1;
	private float downX;
	private float downY;
	private boolean dragging;

	ShelfDragHelper(EditModeListener listener, ShelfSelectionManager selectionManager, int touchSlop)
	{
		this.listener = listener;
		this.selectionManager = selectionManager;
		this.touchSlop = touchSlop;
	}

	/** The orders the shelf can be sorted in, as the sort buttons list them. */
	Comparator<BookItem>[] getSortTypes()
	{
		return SORT_TYPES;
	}

	void setEditing(boolean editing)
	{
		this.editing = editing;
		// Switching mode drops any half-finished gesture, so a drag cannot carry over.
		reset();
	}

	boolean isEditing()
	{
		return editing;
	}

	/** Forgets a gesture in progress. */
	void reset()
	{
		from = -1;
		dragging = false;
	}

	boolean onTouch(BookShelfTableLayout table, MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			from = table.cellIndexAt(ev.getX(), ev.getY());
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// A down outside every cell returns false, so the rest of that gesture is not
			// followed.
			return from >= 0;
		case MotionEvent.ACTION_MOVE:
			// The drag starts once, at the first move farther than the slop from the down point;
			// with a slop of 8 a move of (6,6) is about 8.5 and starts it.
			if (from >= 0 && !dragging && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop)
			{
				dragging = true;
				selectionManager.startDrag(table.getCell(from));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (from >= 0)
			{
				if (!dragging)
				{
					listener.toggleSelection(table.getCell(from));
				}
				else
				{
					// The target is looked up where the finger lifts and may be -1.
					drop(table, table.cellIndexAt(ev.getX(), ev.getY()), ev.getX(), ev.getY());
				}
			}
			reset();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging)
			{
				// Only a drag in progress needs the edit exit; a cancelled tap just resets.
				listener.onEditExit();
			}
			reset();
			return true;
		}
		return false;
	}

	private void drop(BookShelfTableLayout table, int to, float x, float y)
	{
		// Called before any check, so the dragged view is released even when the drop lands
		// nowhere.
		listener.onEditExit();
		if (to < 0 || to == from)
		{
			return;
		}
		// A drop in a cell's middle half means into the item; canDropItem and dropItem get the
		// page-local indexes.
		if (table.isInCellCenter(to, x, y))
		{
			if (listener.canDropItem(from, to))
			{
				listener.dropItem(from, to);
			}
			return;
		}
		// Page-local indexes become shelf positions: on page 2 with 9 items per page, from 1 to 4
		// becomes moveItem(19, 22).
		int pageStart = table.getPageIndex() * listener.getItemsPerPage();
		listener.moveItem(pageStart + from, pageStart + to);
		listener.onDataChanged();
	}
}

/*
 * Tracks one cover being dragged. startDrag remembers the cell and fades it to half alpha. endDrag
 * restores full alpha and, only when asked, forgets the cell, so the fade and the reference can
 * end separately. The listener field is set from outside and is not read here.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * Keeps the cover being dragged on the grid, shown faded while it moves.
 */
class ShelfSelectionManager
{
	/** Hears what is done to the shelf's items: renames, state marks and cover refreshes. */
	interface ShelfListener
	{
		boolean handleViewAction(View view, String action);

		void onViewDetached(View view);

		void scheduleRefresh(String bookPath);

		void setItemState(BookShelfItems.BookItem item, int state);

		void refreshItem(BookShelfItems.BookItem item);
	}

	private View dragView;
	ShelfListener listener;

	/** The title a cover shows: the file name without its extension, or the folder's name. */
	static String getDisplayTitle(BookShelfItems.BookItem item)
	{
		String name = item.name;
		int dot = name.lastIndexOf('.');
		// Only the last dot counts, and dot <= 0 keeps a name that starts with its dot whole:
		// "novel.txt" gives "novel", "a.b.txt" gives "a.b", ".hidden" stays ".hidden", and a
		// folder named "x.y" keeps "x.y".
		return item.isFolder() || dot <= 0 ? name : name.substring(0, dot);
	}

	void startDrag(View cell)
	{
		dragView = cell;
		cell.setAlpha(0.5F);
	}

	View getDragView()
	{
		return dragView;
	}

	/** Shows the dragged cover as before; forgets it too when asked. */
	void endDrag(boolean clear)
	{
		if (dragView != null)
		{
			dragView.setAlpha(1F);
		}
		if (clear)
		{
			clearDragView();
		}
	}

	void clearDragView()
	{
		dragView = null;
	}
}

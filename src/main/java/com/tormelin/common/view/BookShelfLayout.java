/*
 * A pull layout for the shelf built on BookShelfBaseLayout: the base reports the pull through
 * onScrollPosition, which shifts every child by it, while posted runnables show or hide the header
 * after a delay. refreshHeaderHeight takes the header's new height after addHeaderView has
 * recorded the header. The edit state is only stored by setEditState and takes effect when
 * refreshEditState or resetLayout applies it.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.tormelin.bookshelf.BookShelfEmptyViewWrapper;
import com.tormelin.bookshelf.BookShelfListViewWrapper;

/**
 * The shelf's pull layout: pulling the shelf down shows the search bar above it. It holds the
 * grid pages, the list and the empty view.
 */
public class BookShelfLayout extends BookShelfBaseLayout
{
	/** Told when the layout has been laid out anew. */
	public interface OnLayoutListener
	{
		void onPageChanged(int page);

		void onLayoutStart();

		void onLayoutFinish();
	}

	private int scrollOffset;
	private boolean editState;
	private OnLayoutListener layoutListener;
	private View header;
	private final Runnable showHeaderTask = new Runnable()
	{
		@Override
		public void run()
		{
			showHeader();
		}
	};
	private final Runnable hideHeaderTask = new Runnable()
	{
		@Override
		public void run()
		{
			resetHeader();
		}
	};

	public BookShelfLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		removeErrorView();
		setMode(MODE_HEADER);
	}

	public void setOnLayoutListener(OnLayoutListener listener)
	{
		layoutListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// onLayoutStart and onLayoutFinish bracket the base layout only when the bounds changed;
		// onPageChanged is not called from here.
		if (changed && layoutListener != null)
		{
			layoutListener.onLayoutStart();
		}
		super.onLayout(changed, left, top, right, bottom);
		if (changed && layoutListener != null)
		{
			layoutListener.onLayoutFinish();
		}
	}

	@Override
	public int getScrollOffset()
	{
		return scrollOffset;
	}

	/** Moves the content (and the header above it) by the pull. */
	@Override
	public void onScrollPosition(int x, int y)
	{
		// Each child gets translationY -y, so a y of -80 draws the children 80 px lower.
		scrollOffset = y;
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setTranslationY(-y);
		}
	}

	/** Hides the search bar again after the given delay. */
	public void hideHeader(int delayMs)
	{
		// A pending hide is dropped first, so only the latest delay counts.
		removeCallbacks(hideHeaderTask);
		postDelayed(hideHeaderTask, delayMs);
	}

	/** Shows the search bar (and the adverts above it) after the given delay. */
	public void scrollTo(int delayMs)
	{
		// Cancels a pending hide so that it cannot undo the header shown by this call.
		removeCallbacks(hideHeaderTask);
		postDelayed(showHeaderTask, delayMs);
	}

	@Override
	public void addHeaderView(View header)
	{
		this.header = header;
		super.addHeaderView(header);
	}

	/** The header has grown or shrunk (adverts came): it takes its new height. */
	public void refreshHeaderHeight()
	{
		// Needs addHeaderView to have run first, since header is null until then.
		measureChild(header);
		headerHeight = header.getMeasuredHeight();
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = headerHeight;
		// A negative top margin of the full height puts the header just above the top edge: a
		// header measuring 120 px gets height 120 and top margin -120.
		lp.topMargin = -headerHeight;
		header.setLayoutParams(lp);
	}

	/** Hides the empty shelf's notice (the adverts take its place). */
	public void hideEmptyPanel()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) instanceof BookShelfEmptyViewWrapper)
			{
				getChildAt(i).setVisibility(GONE);
			}
		}
	}

	/** Puts the search bar back out of sight. */
	public void restoreHeader()
	{
		// Both pending tasks are dropped so that neither can show or hide the header after this
		// reset.
		removeCallbacks(hideHeaderTask);
		removeCallbacks(showHeaderTask);
		resetHeader();
	}

	/** Shows the search bar. */
	public void showHeader()
	{
		startHeaderRefresh();
	}

	/** While the shelf is edited it cannot be pulled. */
	public void setEditState(boolean edit)
	{
		editState = edit;
	}

	public void refreshEditState()
	{
		setRefreshEnable(!editState);
	}

	/** Lays the shelf out anew, its pull undone. */
	public void resetLayout()
	{
		// The stored edit state is applied before the new layout pass.
		refreshEditState();
		requestLayout();
	}

	/** Stops a list that is still flinging. */
	public void stopScroll()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// The wrapper's a() view is cast to AbsListView; a smooth scroll over zero distance
			// halts a running fling.
			if (child instanceof BookShelfListViewWrapper)
			{
				((AbsListView) ((BookShelfListViewWrapper) child).a()).smoothScrollBy(0, 0);
			}
		}
	}

	/** Drops a pull in progress. */
	public void cancelDrag()
	{
		// A pull whose header is already loading is left to finish.
		if (!isHeaderLoading())
		{
			resetHeader();
		}
	}
}

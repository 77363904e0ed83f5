/*
 * Shows one page view at a time from a PageSource and turns pages on a sideways swipe. A setSource
 * call must come before setCurrentItem, since both use the source. onInterceptTouchEvent records
 * where the touch went down and starts intercepting once the horizontal travel exceeds touch slop
 * and the vertical travel. onTouchEvent then turns the page when the finger lifts. Every page
 * change rebuilds the single child through showPage.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The pages of the grid, one shown at a time; a sideways swipe turns the page.
 */
public class BookShelfViewPagerWrapper extends FrameLayout
{
	/** Makes the pages and hears about page turns. */
	interface PageSource
	{
		int getCount();

		View getPageView(int position);

		void onPageSelected(int position);
	}

	private PageSource source;
	private int currentItem;
	private float downX;
	private float downY;
	private boolean paging;
	private final int touchSlop;

	public BookShelfViewPagerWrapper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void setSource(PageSource source)
	{
		this.source = source;
		// Keeps the current page in range for the new source; with 0 pages min gives -1 and max
		// lifts it back to 0, which showPage then handles by adding nothing.
		currentItem = Math.max(0, Math.min(currentItem, source.getCount() - 1));
		showPage();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int item)
	{
		// Out-of-range values and the current page are ignored, so onPageSelected fires only for a
		// real change.
		if (item >= 0 && item < source.getCount() && item != currentItem)
		{
			currentItem = item;
			showPage();
			source.onPageSelected(item);
		}
	}

	private void showPage()
	{
		// Only one page is attached at a time; the previous page view is removed before the new
		// one is asked for.
		removeAllViews();
		View page = source.getCount() > 0 ? source.getPageView(currentItem) : null;
		if (page != null)
		{
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** True while a sideways swipe is turning the page: the pull around it waits. */
	public boolean a()
	{
		return paging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			paging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Must be past the slop and more sideways than vertical: a move of 30px across and
			// 10px down with a slop of 16 pages, while 30 across and 40 down does not.
			paging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
			break;
		}
		return paging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (ev.getAction() == MotionEvent.ACTION_UP && paging)
		{
			paging = false;
			// A finger that ends left of where it started goes to the next page, otherwise to the
			// previous; setCurrentItem drops a step past either end.
			setCurrentItem(currentItem + (ev.getX() < downX ? 1 : -1));
		}
		// Consumes every event so that the up event of a swipe reaches this view.
		return true;
	}
}

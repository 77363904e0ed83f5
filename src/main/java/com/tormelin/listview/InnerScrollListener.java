/*
 * Forwards both scroll callbacks to the scroll listener stored on the FooterListView. It reads
 * that field afresh on every event, so a listener set or cleared later takes effect without
 * re-registering. With none set, events are dropped.
 */
package com.tormelin.listview;

import android.widget.AbsListView;

/**
 * The scroll listener a FooterListView sets on its list: hands each event to the listener given to
 * the delegate, if any.
 */
class InnerScrollListener implements AbsListView.OnScrollListener
{
	private final FooterListView footerListView;

	InnerScrollListener(FooterListView footerListView)
	{
		this.footerListView = footerListView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if (footerListView.scrollListener != null)
		{
			footerListView.scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (footerListView.scrollListener != null)
		{
			footerListView.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}

/*
 * Keeps the FriendsActivity it was given, and answers both scroll callbacks without doing any
 * work, so scrolling changes no state here.
 */
package com.tormelin.friend;

import android.widget.AbsListView;

/**
 * Scrolling a list; the avatars load as their rows show, so nothing waits on it.
 */
class ScrollListener implements AbsListView.OnScrollListener
{
	final FriendsActivity activity;

	ScrollListener(FriendsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}
}

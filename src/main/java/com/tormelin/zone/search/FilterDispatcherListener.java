/*
 * Sends a retry tap on SearchFilterActivity's error view back to that activity as a reload of its
 * filters.
 */
package com.tormelin.zone.search;

import com.tormelin.common.view.RefreshDispatcher;

/** The filter screen's error view was tapped: the filters are asked again. */
class FilterDispatcherListener implements RefreshDispatcher.DispatcherListener
{
	private final SearchFilterActivity activity;

	FilterDispatcherListener(SearchFilterActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onRetry()
	{
		activity.loadFilters(SearchFilterActivity.FilterDataCallback.LOAD_RELOAD);
	}
}

/*
 * Links the refresh list to SearchFilterActivity, where only onRefresh acts, reloading the
 * filters.
 */
package com.tormelin.zone.search;

import com.tormelin.common.view.RefreshListLayout;

/** The filter list was pulled to refresh: the filters are asked again. */
class FilterRefreshListener implements RefreshListLayout.RefreshListCallback
{
	private final SearchFilterActivity activity;

	FilterRefreshListener(SearchFilterActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Left empty, so neither a list refresh nor a scroll change reloads anything.
	 */
	@Override
	public void onListRefresh()
	{
	}

	@Override
	public void onScrollChanged(int scrollY)
	{
	}

	@Override
	public void onRefresh()
	{
		activity.loadFilters(SearchFilterActivity.FilterDataCallback.LOAD_RELOAD);
	}
}

/*
 * Pull-to-refresh callback that asks the friends activity to reload whichever list is showing.
 */
package com.tormelin.friend;

import com.tormelin.common.view.RefreshGroup;

/**
 * Pulling a list down loads the shown list again.
 */
class HeaderRefreshListener implements RefreshGroup.RefreshCallback
{
	final FriendsActivity activity;

	HeaderRefreshListener(FriendsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onRefresh()
	{
		activity.refreshCurrentList();
	}

	@Override
	public void onScrollChanged(int scrollY)
	{
	}
}

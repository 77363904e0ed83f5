/*
 * Hands the chosen tab's index straight to FriendsActivity.setTabMode, which decides what each
 * index shows.
 */
package com.tormelin.friend;

import com.tormelin.common.view.TabGroup;

/**
 * A tab shows its list: following or fans.
 */
class TabChangeListener implements TabGroup.OnTabChangeListener
{
	final FriendsActivity activity;

	TabChangeListener(FriendsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onTabChanged(TabGroup.Tab tab, int index)
	{
		activity.setTabMode(index);
	}
}

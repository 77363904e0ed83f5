/*
 * Handles the shelf menu button. Outside edit mode it logs an analytics event, sets the parent's
 * tab bar and toggles the popup menu. Taps during edit mode are ignored.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.Analytics;

class MenuClickListener implements View.OnClickListener
{
	final BookShelfActivity shelfActivity;

	MenuClickListener(BookShelfActivity activity)
	{
		shelfActivity = activity;
	}

	@Override
	public void onClick(View v)
	{
		if (!shelfActivity.mEditMode)
		{
			Analytics.onEvent(shelfActivity, "10012", "书架_按钮_菜单");
			shelfActivity.setParentTabBar(true);

			// A tap while the popup is showing closes it; otherwise it opens.
			if (shelfActivity.mPopupMenu.isShowing())
			{
				shelfActivity.mPopupMenu.dismiss(shelfActivity.mActivity, shelfActivity.mWifiImage, true);
			}
			else
			{
				shelfActivity.mPopupMenu.show(shelfActivity, v);
			}
		}
	}
}

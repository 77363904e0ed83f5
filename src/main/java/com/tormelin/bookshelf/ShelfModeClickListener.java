package com.tormelin.bookshelf;

import android.view.View;

/**
 * 下拉菜单点击监听器
 * 
 * @static activity BookShelfActivity 父Activity
 */
class ShelfModeClickListener implements View.OnClickListener {

	// Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfModeClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	/**
	 * Works as a toggle: a click while the popup is showing only closes it, and the menu opens
	 * only outside edit mode.
	 */
	public void onClick(View v) {
		// 若已存在弹出菜单 则先隐藏
		if (activity.mPopupMenu.isShowing()) {
			activity.mPopupMenu.dismiss(activity.mActivity, activity.mWifiImage,
					true);

			// 若当前不在编辑模式 则创建下拉菜单
		} else if (!activity.mEditMode) {
			activity.mPopupMenu.show(activity, v);

		}
	}
}

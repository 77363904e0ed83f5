/*
 * Menu item handler that closes the dropdown menu and then shows the activity's managed dialog
 * with id 3100.
 */
package com.tormelin.bookshelf;

import android.view.View;

/**
 * 菜单点击监听器 功能：关闭下拉菜单并显示对话框
 * 
 * @static activity BookShelfActivity 父Activity
 */
class ShelfDialogClickListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfDialogClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 关闭下拉菜单
		activity.mPopupMenu.dismiss(activity.mActivity,
				activity.mWifiImage, false);
		// 显示对话框 3100
		activity.showDialog(3100);
	}

}

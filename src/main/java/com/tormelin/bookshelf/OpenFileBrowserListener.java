/*
 * Closes the shelf's dropdown menu and then starts the FileBrowser activity so local files can be
 * browsed.
 */
package com.tormelin.bookshelf;

import android.content.Intent;
import android.view.View;

import com.tormelin.browser.filebrowser.FileBrowser;

class OpenFileBrowserListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	OpenFileBrowserListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 关闭下拉菜单
		activity.mPopupMenu.dismiss(activity.mActivity,
				activity.mWifiImage, false);
		Intent newIntent = new Intent(activity, FileBrowser.class);
		activity.startActivity(newIntent);
	}
}

package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.util.DisplayUtil;

/**
 * 返回事件 事件：若搜索框显示且不在输入状态，则隐藏搜索框。若当前状态为编辑书架状态，则退出编辑状态；
 * 若当前状态为搜索状态，则退出搜索并重新显示书架；
 * 其他状态下若不在根目录则返回上级目录。
 * 
 * @static activity BookShelfActivity 父Activity
 */
class ShelfClickListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	/* 返回事件 */
	public void onClick(View v) {
		// 若下拉菜单正在显示 则关闭下拉菜单
		if (activity.mPopupMenu.isShowing()) {
			// The popup is closed before the click-interval check, so even a rapid repeat click
			// still dismisses it.
			activity.mPopupMenu
					.dismiss(activity.mActivity, activity.mWifiImage, false);
		}
		// 保证不会在短时间内多次触发事件
		if (DisplayUtil.isNotFastClick(v.hashCode(), 2000)) {
			// The first branch closes the search panel. The back-navigation branch runs only when
			// the panel flag is set and the panel is not visible.
			if (!activity.mSearchPanelShown || activity.isSearchPanelVisible()) {
				activity.mSuppressTouch = false;

				DisplayUtil.hideSoftInput(activity.mActivity);

				// 隐藏搜索框
				activity.hideSearchPanel();

				activity.requestFocusHide();

			} else {
				// 编辑模式下退出编辑模式
				if (activity.mEditMode) {
					activity.exitEditMode();
				}
				// 退出查找模式
				else if (activity.mIsSearching) {
					// 查找时使用的缓存变量
					activity.mSearchKeyword = "";

					// 恢复搜索模式下隐藏的控件
					activity.hideSearchPanel();
					// Message 1 on mMainHandler redraws the shelf once searching has ended.
					activity.updateBottomPanelVisibility();

					// 重新显示书架
					activity.mMainHandler.sendEmptyMessage(1);

					// 刷新查找状态
					activity.mIsSearching = false;

					activity.updateLabelTop();
				} else {
					// 不在根目录时返回上级目录
					if (!activity.mIsRootFolder) {
						// Message 1 on mShelfHandler goes up one folder; at the root folder the
						// click does nothing.
						activity.mShelfHandler
								.sendMessage(activity.mShelfHandler
										.obtainMessage(1));
					}
				}
			}
		}
	}
}

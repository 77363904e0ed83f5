package com.tormelin.bookshelf;

import android.view.View;

/**
 * Long-press handler for one book view: it closes any open dropdown menu, then, outside edit and
 * search modes, turns off the view's effect, stops dragging and scrolling, selects the book and
 * calls updateEditMode(false).
 */
class ShelfLongClickListener implements View.OnLongClickListener {

	// Activity
	final BookShelfActivity activity;
	// 书籍项目
	private final BookShelfItems.BookItem book;

	/**
	 * Constructor.
	 */
	ShelfLongClickListener(BookShelfActivity activity, BookShelfItems.BookItem book) {
		this.activity = activity;
		this.book = book;
	}

	@Override
	public boolean onLongClick(View v) {
		// 若已存在弹出菜单 则先隐藏
		if (activity.mPopupMenu.isShowing()) {
			activity.mPopupMenu.dismiss(activity.mActivity,
					activity.mWifiImage, true);
		}
		// 若当前不在编辑模式及搜索模式 则选中该书籍并转入编辑模式
		if (!activity.mEditMode && !activity.mIsSearching) {
			// 设置效果
			if (v instanceof BookShelfImageView) {
				((BookShelfImageView) v).setEffect(false);
				v.invalidate();
			}
			activity.mListView.cancelDrag();
			activity.mListView.stopScroll();

			activity.mSelectedItems.add(book);
			activity.updateEditMode(false);
		}
		// Returns true in every case, consuming the long press.
		return true;
	}

}

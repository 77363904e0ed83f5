/*
 * Item click handler for the shelf list: in edit mode it toggles the item's selection; otherwise
 * it records the position and opens the item through the activity.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

/**
 * 项目点击监听器 事件：编辑模式下切换选中状态，否则打开相应书籍。
 * 
 * @static activity BookShelfActivity 父Activity
 */
class ShelfItemClickListener implements AdapterView.OnItemClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfItemClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// 搜索模式下位置减一
		pos = activity.mIsSearching ? pos - 1 : pos;

		// In search mode the first row is not a book, so row 1 maps to visible index 0; items with
		// excluded file names ignore clicks in both modes.
		if (activity.isExcludedName((activity.mVisibleBookItems
				.get(pos)).getFile().getName())) {
			return;
		}

		// 若为编辑模式 则切换选中状态
		if (activity.mEditMode) {
			BookShelfItems.BookItem item = activity.mVisibleBookItems.get(pos);

			// remove returns false when the item is not selected, in which case it is added, so
			// one tap toggles the selection.
			if (!activity.mSelectedItems.remove(item)) {
				activity.mSelectedItems.add(item);
			}

			// 更新删除按钮
			activity.updateEditButtons();

			activity.mListAdapter.notifyDataSetChanged();

			// 若非编辑模式 则打开书籍
		} else {
			// 记录当前被选中的项目
			activity.mSelectedPosition = pos;

			// 打开书籍
			BookShelfImageView cover = ((BookShelfActivity.ShelfListAdapter.ListItemHolder) view
					.getTag()).cover;
			// A null download list counts as zero downloads.
			int count = activity.mDownloadList == null ? 0
					: activity.mDownloadList.size();
			activity.onShelfItemClick(cover, count);
		}
	}
}

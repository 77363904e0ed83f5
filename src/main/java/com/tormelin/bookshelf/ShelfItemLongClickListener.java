/*
 * Long-press handler that selects the pressed item and turns on edit mode, but only when neither
 * search nor edit mode is active.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.home.Changdu;

/**
 * 条目长按监听 若当前程序状态处于查询模式中或编辑模式中，则不做任何处理。若检测到用户对视图中某条目进行长按，
 * 则将其选中，并转入编辑模式中。
 */
class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {

	// 父Activity
	final BookShelfActivity activity;

	/**
	 * Constructor.
	 */
	ShelfItemLongClickListener(BookShelfActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		// 若在搜索或编辑状态下进行长按则不做处理
		if (!activity.mIsSearching && !activity.mEditMode) {
			// 将当前检测到的条目添加到已选择条目列表中
			activity.mSelectedItems
					.add(activity.mVisibleBookItems.get(pos));
			// 转入编辑模式
			activity.mEditMode = true;
			// The flag is set first so that setEditState receives true; sliding in the parent
			// Changdu host is then disabled while editing.
			activity.mListView.setEditState(activity.mEditMode);
			activity.mListView.resetLayout();
			activity.mListView.stopScroll();

			((Changdu) activity.getParent())
					.setSlidingEnable(false);

			// 刷新状态
			activity.updateBottomPanel();
			activity.refreshEditViews();
			activity.updateEditPanel();

			// 由于数据集发生变化, 需要刷新一下
			activity.mListAdapter.notifyDataSetChanged();
		}
		// Returns true in every case, so the long press is consumed even when it is ignored.
		return true;
	}
}

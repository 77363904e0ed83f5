/*
 * Passes grid taps to the owning layout's HeadItemSelectedListener. A tap is dropped when
 * DisplayUtil.isNotFastClick, keyed by the view's hash code with 1000, rejects it, or when the
 * adapter has no item there. Only grid positions 0, 1 and 2 are passed on, and the value passed is
 * the position, not the item's id.
 */
package com.tormelin.home.newmenu;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.util.DisplayUtil;

class HeadGridItemClickListener implements AdapterView.OnItemClickListener {

	final HeadGridLinearLayout layout;

	HeadGridItemClickListener(HeadGridLinearLayout l) {
		layout = l;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!DisplayUtil.isNotFastClick(view.hashCode(), 1000)){
			return;
		}
		HeadGridItem item = (HeadGridItem) layout.adapter.getItem(position);
		if (item == null) {
			return;
		}
		switch (position) {
		case HeadGridLinearLayout.ITEM_COUNT:// 账户
		case HeadGridLinearLayout.ITEM_HISTORY:// 书签
		case HeadGridLinearLayout.ITEM_SETTING:// 设置
			if (layout.listener != null) {
				layout.listener.onItemSelected(position);
			}
			break;

		default:
			break;
		}
	}

}

/*
 * Toggles a recommended book in the activity's shared pick list and updates the tapped checkbox
 * image and the add-to-shelf button background to match.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.ImageView;

import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

class BookSelectListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;
	// 推荐书籍项目
	private final ProtocolData.Response_8002_Book book;

	/**
	 * Constructor.
	 */
	BookSelectListener(BookShelfActivity activity, ProtocolData.Response_8002_Book book) {
		this.activity = activity;
		this.book = book;
	}
	
	@Override
	public void onClick(View v) {
		// 点击切换选中与未选中状态
		if (activity.mSelectedAdBooks.remove(book)) {
			((ImageView) v)
					.setImageResource(R.drawable.btn_book_select_unsel);
		} else {
			activity.mSelectedAdBooks.add(book);
			((ImageView) v)
					.setImageResource(R.drawable.btn_book_select_sel);
		}

		// 根据待添加列表设置添加按钮背景
		if (activity.mSelectedAdBooks.size() == 0) {
			activity.findViewById(R.id.add_to_shelf)
					.setBackgroundResource(R.drawable.add_to_bookshelf);
		} else {
			activity.findViewById(R.id.add_to_shelf)
					.setBackgroundResource(
							R.drawable.add_to_shelf_selctor);
		}
	}

}

package com.tormelin.bookshelf;

import android.view.View;
import android.widget.ImageView;

import com.tormelin.netprotocol.ProtocolData;
import com.fuchun.reader.R;

/**
 * Same pick toggle as a plain checkbox, but the click may come from any view while the separately
 * held cover image shows the selected state.
 */
class BookSelectWithIconListener implements View.OnClickListener {

	// 父Activity
	final BookShelfActivity activity;
	// 书籍项目
	private final ProtocolData.Response_8002_Book book;
	// 选择按钮
	private final ImageView cover;

	/**
	 * Constructor.
	 */
	BookSelectWithIconListener(BookShelfActivity activity,
			ProtocolData.Response_8002_Book book, ImageView cover) {
		this.activity = activity;
		this.book = book;
		this.cover = cover;
	}

	@Override
	public void onClick(View v) {
		// 点击切换选中与未选中状态
		if (activity.mSelectedAdBooks.remove(book)) {
			cover.setImageResource(R.drawable.btn_book_select_unsel);
		} else {
			activity.mSelectedAdBooks.add(book);
			cover.setImageResource(R.drawable.btn_book_select_sel);
		}

		// 设置底部添加按钮图片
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

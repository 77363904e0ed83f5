/*
 * Long-press handler for the smart import list that does not change the selection itself; it
 * replays a click on the row's own check-box container.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.fuchun.reader.R;
import com.tormelin.common.view.PinnedHeaderListView;

/**
 * A long press on the smart import list toggles that book's selection, as a tap on its check box
 * does; a row that can't be picked (a folder, or a book already on the shelf) ignores it.
 */
class SmartItemLongClickListener implements PinnedHeaderListView.OnPinnedItemLongClickListener {
	SmartItemLongClickListener(FileBrowser browser) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id) {
		View check = view.findViewById(R.id.LinearLayout03);
		// Returns true only when LinearLayout03 exists, has a click listener and performClick
		// handled the click. Rows without a listener leave the long press unconsumed.
		return check != null && check.hasOnClickListeners() && check.performClick();
	}
}

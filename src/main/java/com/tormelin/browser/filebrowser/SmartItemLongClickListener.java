package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.common.view.PinnedHeaderListView;

/**
 * A long press on the smart import list is left unhandled, so it acts as a tap; books are picked
 * with their check boxes.
 */
class SmartItemLongClickListener implements PinnedHeaderListView.OnPinnedItemLongClickListener {
	SmartItemLongClickListener(FileBrowser browser) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id) {
		return false;
	}
}

/*
 * Long-press handler for the phone list that passes only the row position to
 * FileBrowser.selectItem.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on the phone list picks the row or lets it go.
 */
class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private final FileBrowser mBrowser;

	FileItemLongClickListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		mBrowser.selectItem(position);
		// Returning true consumes the long press, so the list does not also treat it as a regular
		// click on the row.
		return true;
	}
}

/*
 * Item click handler for the phone list that passes only the tapped row's position to
 * FileBrowser.openItem; the view and id are not read.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on the phone list opens the folder or the book.
 */
class FileItemClickListener implements AdapterView.OnItemClickListener {
	private final FileBrowser mBrowser;

	FileItemClickListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mBrowser.openItem(position);
	}
}

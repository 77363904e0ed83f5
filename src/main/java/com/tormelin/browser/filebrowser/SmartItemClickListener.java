/*
 * Click handler for the sectioned smart import list. It looks up the tapped section and position
 * through mSmartAdapter.getItem and hands a File built from the entry's path to mHelper.openFile.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.browser.iconifiedText.FileEntry;
import com.tormelin.common.view.PinnedHeaderListView;

import java.io.File;

/**
 * A tap on a book of the smart import list opens it.
 */
class SmartItemClickListener implements PinnedHeaderListView.OnPinnedItemClickListener {
	private final FileBrowser mBrowser;

	SmartItemClickListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int section, int position, long id) {
		FileEntry entry = mBrowser.mSmartAdapter.getItem(section, position);
		// When the adapter returns no entry for that section and position, the tap does nothing.
		if (entry != null) {
			mBrowser.mHelper.openFile(new File(entry.getPath()));
		}
	}
}

/*
 * Publishes a finished scan. It puts the day, week and month lists at group positions 0, 1 and 2
 * of the adapter, joins them in that order as the scanned files, hides the header and redraws the
 * list.
 */
package com.tormelin.browser.iconifiedText;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;

/**
 * The smart scan is through: its three groups are shown.
 */
class ScanHandler extends Handler {
	private final FileGroupAdapter adapter;

	ScanHandler(FileGroupAdapter adapter) {
		// With the main looper, handleMessage runs on the UI thread whichever thread sends, and
		// the view calls below need that.
		super(Looper.getMainLooper());
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		adapter.groups.put(0, adapter.dayGroup);
		adapter.groups.put(1, adapter.weekGroup);
		adapter.groups.put(2, adapter.monthGroup);
		// A new list, so the scanned files don't share storage with the day group; the order is
		// day, week, then month.
		ArrayList<FileEntry> files = new ArrayList<FileEntry>(adapter.dayGroup);
		files.addAll(adapter.weekGroup);
		files.addAll(adapter.monthGroup);
		adapter.scannedFiles = files;
		adapter.loading = true;
		if (adapter.headerView != null) {
			adapter.headerView.setVisibility(View.GONE);
		}
		adapter.refreshButtons();
		adapter.notifyDataSetChanged();
	}
}

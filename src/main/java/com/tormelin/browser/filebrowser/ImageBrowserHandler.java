/*
 * Handler bound to the main looper, so the listing and search updates it triggers reach the cover
 * picker's views on the UI thread.
 */
package com.tormelin.browser.filebrowser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The cover picker's messages: 7030 lists the current folder again; 7040 and 7050 show what a
 * search has found so far and at its end.
 */
class ImageBrowserHandler extends Handler {
	private final FileImageBrowser mBrowser;

	ImageBrowserHandler(FileImageBrowser browser) {
		super(Looper.getMainLooper());
		mBrowser = browser;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 7030) {
			// The folder is listed on a new thread, and ListDirRunnable posts its result back to
			// the UI thread.
			new Thread(new ListDirRunnable(mBrowser, mBrowser.mCurrentDir)).start();
		} else if (msg.what == 7040 || msg.what == 7050) {
			// Both codes show whatever mSearchResults holds at that moment, so the sender must set
			// the array before sending, as SearchDirTask does.
			mBrowser.showFiles(mBrowser.mSearchResults);
			mBrowser.updateHeader();
		}
	}
}

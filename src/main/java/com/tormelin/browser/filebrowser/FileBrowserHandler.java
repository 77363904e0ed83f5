/*
 * Handler bound to the main looper, so the browser work it triggers runs on the UI thread
 * whichever thread sent the message.
 */
package com.tormelin.browser.filebrowser;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The browser's messages: 7030 lists the current folder again.
 */
class FileBrowserHandler extends Handler {
	private final FileBrowser mBrowser;

	FileBrowserHandler(FileBrowser browser) {
		super(Looper.getMainLooper());
		mBrowser = browser;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored, and 7030 is dropped while mItems is null, which is the
		// same check ScanDirectoryTask makes before it shows a listing.
		if (msg.what == 7030 && mBrowser.mItems != null) {
			mBrowser.openFile(mBrowser.mCurrentDir);
		}
	}
}

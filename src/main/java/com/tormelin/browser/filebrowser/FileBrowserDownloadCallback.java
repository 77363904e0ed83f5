/*
 * Keeps the browser's mDownloadCallback in step with the download service binding: it is set to
 * the client on connect and cleared to null on disconnect, so readers must allow for null.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadConnection;

/**
 * The browser's link to the download service.
 */
class FileBrowserDownloadCallback extends DownloadConnection {
	private final FileBrowser mBrowser;

	FileBrowserDownloadCallback(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onConnected(DownloadClient client) {
		mBrowser.mDownloadCallback = client;
	}

	@Override
	public void onDisconnected() {
		mBrowser.mDownloadCallback = null;
	}
}

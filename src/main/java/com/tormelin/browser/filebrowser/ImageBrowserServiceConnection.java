/*
 * Ties the cover picker's mDownloadBinder to the download service binding: the client is stored on
 * connect and set to null on disconnect, so code that reads it must allow for null while the
 * service is not bound.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.download.DownloadClient;
import com.tormelin.download.DownloadConnection;

/**
 * The cover picker's link to the download service: keeps its client while bound.
 */
class ImageBrowserServiceConnection extends DownloadConnection {
	private final FileImageBrowser mBrowser;

	ImageBrowserServiceConnection(FileImageBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onConnected(DownloadClient client) {
		mBrowser.mDownloadBinder = client;
	}

	@Override
	public void onDisconnected() {
		mBrowser.mDownloadBinder = null;
	}
}

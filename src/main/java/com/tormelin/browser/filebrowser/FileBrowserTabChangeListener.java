/*
 * Passes tab changes from the TabGroup to FileBrowser.setTab. Only the tab's index is passed, so
 * the order of tabs in the group has to match the indexes setTab expects.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.common.view.TabGroup;

/**
 * Switches the browser between its smart import and phone folder tabs.
 */
class FileBrowserTabChangeListener implements TabGroup.OnTabChangeListener {
	private final FileBrowser mBrowser;

	FileBrowserTabChangeListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onTabChanged(TabGroup.Tab tab, int index) {
		mBrowser.setTab(index);
	}
}

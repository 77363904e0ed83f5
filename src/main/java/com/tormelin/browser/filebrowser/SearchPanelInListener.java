/*
 * Listens to the search panel's slide-in and gives focus to mSearchEdit only once the animation
 * has ended; start and repeat events do nothing.
 */
package com.tormelin.browser.filebrowser;

import android.view.animation.Animation;

/**
 * Once the search panel has slid in, the keyword box takes the input.
 */
class SearchPanelInListener implements Animation.AnimationListener {
	private final FileBrowser mBrowser;

	SearchPanelInListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mBrowser.mSearchEdit.requestFocus();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

/*
 * Listens to the search panel's slide-out and asks DisplayUtil to hide the soft keyboard for the
 * browser once the animation ends. Start and repeat events are ignored, so the keyboard stays up
 * while the panel is still moving.
 */
package com.tormelin.browser.filebrowser;

import android.view.animation.Animation;

import com.tormelin.util.DisplayUtil;

/**
 * Once the search panel has slid out, the keyboard closes.
 */
class SearchPanelOutListener implements Animation.AnimationListener {
	private final FileBrowser mBrowser;

	SearchPanelOutListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		DisplayUtil.hideSoftInput(mBrowser);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

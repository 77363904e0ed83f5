/*
 * Listens to the searching panel's fade-out and sets the view with id searching_panel to GONE when
 * the fade ends. The panel then takes no layout space or touches instead of only being
 * transparent. Start and repeat events are ignored.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.view.animation.Animation;

import com.fuchun.reader.R;

/**
 * Once the searching panel has faded out, it stays hidden.
 */
class SearchingFadeOutListener implements Animation.AnimationListener {
	private final FileBrowser mBrowser;

	SearchingFadeOutListener(FileBrowser browser) {
		mBrowser = browser;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		mBrowser.findViewById(R.id.searching_panel).setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}

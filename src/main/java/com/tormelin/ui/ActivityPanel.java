/*
 * Base for a view panel hosted inside an activity. Lifecycle, menu, key and result hooks do
 * nothing by default, and the boolean ones return false to mean the event was not handled.
 * Showing, hiding and the visibility check all act on getContentView, which returns null here, so
 * they do nothing until a subclass supplies a view. The waiting-indicator helpers forward to the
 * host only when it is a BaseActivity.
 */
package com.tormelin.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.BaseActivity;
import com.tormelin.AppSettings;
import com.fuchun.reader.R;

public class ActivityPanel {
	protected Activity activity;
	/**
	 * Read once, when the panel is constructed.
	 */
	protected boolean isSettingEnabled = AppSettings.getInstance().isSettingEnabled();

	/**
	 * Attached to the slide-out animation started by hideView(true).
	 */
	private Animation.AnimationListener animationListener = new HideAnimationListener(
			this);

	protected void onInit(Bundle savedInstanceState) {
	}

	public void onShow() {
	}

	public void onHiddenChanged(boolean hidden) {
	}

	public void onPause() {

	}

	public void onResume() {

	}

	public void onStop() {

	}

	public void onDestroy() {

	}

	public boolean onCreateMenu(Menu menu) {
		return false;
	}

	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	public boolean onKey(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void onLoad() {

	}

	public void onSaveState(Bundle outState) {

	}

	public View getContentView() {
		return null;
	}

	/**
	 * Does nothing if there is no view or if it is already visible.
	 */
	public void showView() {
		View view = getContentView();
		if (view != null && view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public final void hide() {
		hideView(false);
	}

	/**
	 * Without animation the view is set to GONE at once; with animation the view only starts
	 * sliding out, and activity must already be set because the animation is loaded from it.
	 */
	public void hideView(boolean animate) {
		View view = getContentView();
		if (view != null && view.getVisibility() != View.GONE) {
			if (animate) {
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.out_to_right);
				animation.setAnimationListener(animationListener);
				view.startAnimation(animation);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	public final boolean isViewShowing() {
		View view = getContentView();
		if (view != null && view.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the host is not a BaseActivity or activity is unset; isWaiting2 then
	 * returns false.
	 */
	public final void showWaiting2(boolean useAsyncTask, int resId) {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).showWaiting(useAsyncTask, resId);
		}
	}

	public final void hideWaiting2() {
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}

	public final boolean isWaiting2() {
		if (activity != null && activity instanceof BaseActivity) {
			return ((BaseActivity) activity).isWaiting();
		}		
		return false;
	}
	
}

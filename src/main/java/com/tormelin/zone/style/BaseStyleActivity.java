package com.tormelin.zone.style;

import android.view.View;

import com.tormelin.BaseActivity;

/**
 * A screen that shows a store page: it hears when its page is shown or hidden, when the style
 * (day/night, font) changes, and may hold a refresh back until it is shown again.
 */
public abstract class BaseStyleActivity extends BaseActivity
{
	private boolean pendingRefresh;

	/** The page is shown or hidden (a tab switch). */
	public void onStyleVisibilityChanged(boolean visible, boolean animated)
	{
	}

	/** The look of the pages changed; subclasses redraw. */
	public void onRefreshStyle()
	{
	}

	/** The screen's own root view, which a screen hosted in the main screen's group inflates itself. */
	public View getRootView()
	{
		return getWindow().getDecorView();
	}

	/** Asks for a refresh the next time the screen is opened again. */
	public void setPendingRefresh(boolean pending)
	{
		pendingRefresh = pending;
	}

	public boolean hasPendingRefresh()
	{
		return pendingRefresh;
	}

	/** Runs the refresh held back. */
	public void doPendingRefresh()
	{
		pendingRefresh = false;
		onRefreshStyle();
	}

	/** The screen turned or must be redrawn. */
	public void refreshDisplay(boolean screenPortrait, boolean force)
	{
	}

	/** The style changed: the page redraws. */
	public void refreshStyle()
	{
		onRefreshStyle();
	}
}

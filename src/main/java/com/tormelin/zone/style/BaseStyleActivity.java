/*
 * Base of the store page screens. Subclasses override the empty hooks for being shown or hidden,
 * for redrawing and for turning. The base keeps one flag for a refresh held back and sends reply
 * results to the comment notifier. A host sets the flag with setPendingRefresh, then later checks
 * hasPendingRefresh and calls doPendingRefresh, which runs the same onRefreshStyle hook as
 * refreshStyle.
 */
package com.tormelin.zone.style;

import android.content.Intent;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.common.CommentNotifier;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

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
		// The flag is cleared before the hook runs, so a hook that asks for another held refresh
		// keeps that request.
		pendingRefresh = false;
		onRefreshStyle();
	}

	/** The screen turned or must be redrawn. */
	public void refreshDisplay(boolean screenPortrait, boolean force)
	{
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a reply request that ended OK with data goes to the notifier, and that path does
		// not call super; every other result does.
		if (requestCode == ReaduserdoNdAction.REQUEST_REPLY && resultCode == RESULT_OK && data != null)
		{
			// The reply written on the reply screen shows under its comment.
			CommentNotifier.getInstance().notifyChanged(
					(ProtocolData.PortalItem_Style9_Child) data.getParcelableExtra(ReplyCommentActivity.REPLY_CALLBACK_EXTRA));
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The style changed: the page redraws. */
	public void refreshStyle()
	{
		onRefreshStyle();
	}
}

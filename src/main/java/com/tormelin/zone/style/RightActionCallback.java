/*
 * Callback of a comment-bar action: it shows the screen's wait indicator at the start, then hides
 * it, toasts any server message and may raise the comment count.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;

import com.tormelin.common.ToastUtils;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** The comment bar's comment action: a comment the server took adds one to the count shown. */
class RightActionCallback implements ReaduserdoNdAction.ActionCallback
{
	private final StyleActivity activity;
	private final boolean isClickAction;

	RightActionCallback(StyleActivity activity, boolean isClickAction)
	{
		this.activity = activity;
		this.isClickAction = isClickAction;
	}

	@Override
	public void onBeginAction()
	{
		activity.showWaiting(false, 0, true);
	}

	@Override
	public void onEndAction(String message, int messageType)
	{
		activity.hideWaiting();
		if (!TextUtils.isEmpty(message))
		{
			ToastUtils.show(message);
		}
		// The count changes only for click actions ending with message type 10000, and only after
		// a page load has looked up the count view; before that commentCountView is null.
		if (isClickAction && messageType == 10000 && activity.commentCountView != null)
		{
			activity.setCommentCount(activity.getCommentCount() + 1);
			activity.refreshCommentCount();
		}
	}
}

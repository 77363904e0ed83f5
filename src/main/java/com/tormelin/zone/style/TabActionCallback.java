package com.tormelin.zone.style;

import android.text.TextUtils;

import com.tormelin.common.ToastUtils;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** A bottom tab's action (comment, reward, ticket): waits while it runs, then shows the server's word. */
class TabActionCallback implements ReaduserdoNdAction.ActionCallback
{
	final StyleActivity activity;

	TabActionCallback(StyleActivity activity)
	{
		this.activity = activity;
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
	}
}

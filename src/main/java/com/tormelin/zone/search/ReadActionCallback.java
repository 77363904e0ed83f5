/*
 * Shows the server's message as a toast when an action started from a search row ends, and does
 * nothing when it begins.
 */
package com.tormelin.zone.search;

import android.text.TextUtils;

import com.tormelin.common.ToastUtils;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** A user action started from a search result: the server's word is shown when it ends. */
class ReadActionCallback implements ReaduserdoNdAction.ActionCallback
{
	private final ActionClickListener listener;

	ReadActionCallback(ActionClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onBeginAction()
	{
	}

	@Override
	public void onEndAction(String message, int messageType)
	{
		// Skips an empty message, and skips when the listener's adapter no longer has an activity.
		if (!TextUtils.isEmpty(message) && listener.adapter.activity != null)
		{
			ToastUtils.show(message);
		}
	}
}

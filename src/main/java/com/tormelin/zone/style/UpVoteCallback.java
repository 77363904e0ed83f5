/*
 * Callback of one vote tap that captures the views, address and vote state of that tap. On message
 * type 10000 it hands them, with the server message, to applyUpVoteState, which turns the count
 * and icon over. Any other end only toasts a non-empty message.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.common.ToastUtils;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

/** An up-vote or its cancel: once the server took it, the count and icon turn over. */
class UpVoteCallback implements ReaduserdoNdAction.ActionCallback
{
	private final StyleActivity activity;
	private final TextView countView;
	private final String actionUrl;
	private final boolean hasUpVote;
	private final View view;
	private final View icon;
	private final boolean showPopMsg;

	UpVoteCallback(StyleActivity activity, StyleActivity host, TextView countView, String actionUrl, boolean hasUpVote,
			View view, View icon, boolean showPopMsg)
	{
		this.activity = activity;
		this.countView = countView;
		this.actionUrl = actionUrl;
		this.hasUpVote = hasUpVote;
		this.view = view;
		this.icon = icon;
		this.showPopMsg = showPopMsg;
	}

	@Override
	public void onBeginAction()
	{
	}

	@Override
	public void onEndAction(String message, int messageType)
	{
		if (messageType == 10000)
		{
			activity.applyUpVoteState(view, icon, countView, showPopMsg, hasUpVote, actionUrl, message);
		}
		else if (!TextUtils.isEmpty(message))
		{
			ToastUtils.show(message);
		}
	}
}

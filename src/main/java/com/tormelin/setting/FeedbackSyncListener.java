/*
 * Follows the feedback conversation's sync. Developer replies are ignored, and a toast confirms
 * sending only when the list of sent user replies has entries.
 */
package com.tormelin.setting;

import com.fuchun.reader.R;
import com.tormelin.common.ToastUtils;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * The feedback is sent: says so.
 */
class FeedbackSyncListener implements Conversation.SyncListener
{
	final NetCheckActivity activity;

	FeedbackSyncListener(NetCheckActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceiveDevReply(List<DevReply> replies)
	{
	}

	@Override
	public void onSendUserReply(List<Reply> replies)
	{
		// A null or empty list shows no toast.
		if (replies != null && !replies.isEmpty())
		{
			ToastUtils.show(R.string.feedback_sent);
		}
	}
}

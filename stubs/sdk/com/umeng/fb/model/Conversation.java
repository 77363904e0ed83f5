package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the feedback SDK's conversation: keeps the user's replies; a sync marks those not
 * yet sent as sent and tells the listener on the main thread (no developer answers come).
 */
public class Conversation
{
	private final List<Reply> replies = new ArrayList<Reply>();

	public interface SyncListener
	{
		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	public synchronized void addUserReply(String content)
	{
		replies.add(new Reply(content));
	}

	public synchronized List<Reply> getReplyList()
	{
		return new ArrayList<Reply>(replies);
	}

	public void sync(final SyncListener listener)
	{
		final List<Reply> sent = new ArrayList<Reply>();
		synchronized (this)
		{
			for (Reply reply : replies)
			{
				if (!reply.sent)
				{
					reply.sent = true;
					sent.add(reply);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onReceiveDevReply(new ArrayList<DevReply>());
				listener.onSendUserReply(sent);
			}
		});
	}
}

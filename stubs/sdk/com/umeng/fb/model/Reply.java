package com.umeng.fb.model;

/**
 * Stand-in for the feedback SDK's message of a conversation: the user's text, sent or not yet.
 */
public class Reply
{
	public final String content;
	boolean sent;

	Reply(String content)
	{
		this.content = content;
	}

	public boolean isSent()
	{
		return sent;
	}
}

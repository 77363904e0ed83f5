package com.umeng.fb.model;

/**
 * Stand-in for the feedback SDK's answer of the developers to a conversation.
 */
public class DevReply extends Reply
{
	DevReply(String content)
	{
		super(content);
	}
}

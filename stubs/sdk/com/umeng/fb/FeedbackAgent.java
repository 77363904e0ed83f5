package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

/**
 * Stand-in for the feedback SDK's agent (the SDK is served by no registry): holds the user's
 * contact and the one conversation the app writes its feedback into. Nothing leaves the device.
 */
public class FeedbackAgent
{
	private static final Conversation conversation = new Conversation();
	private static UserInfo userInfo;

	public FeedbackAgent(Context context)
	{
	}

	public void setUserInfo(UserInfo info)
	{
		userInfo = info;
	}

	/** The SDK sends the contact to its server here; the stand-in keeps it. */
	public void updateUserInfo()
	{
	}

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public Conversation getDefaultConversation()
	{
		return conversation;
	}
}

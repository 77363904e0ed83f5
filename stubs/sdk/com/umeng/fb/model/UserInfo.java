package com.umeng.fb.model;

import java.util.Map;

/**
 * Stand-in for the feedback SDK's user details: the contact the feedback is answered at.
 */
public class UserInfo
{
	private Map<String, String> contact;

	public void setContact(Map<String, String> contact)
	{
		this.contact = contact;
	}

	public Map<String, String> getContact()
	{
		return contact;
	}
}

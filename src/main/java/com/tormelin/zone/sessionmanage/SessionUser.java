/*
 * Serializable data of the signed-in user; SessionManager stores it with Java serialization, so
 * these fields form the stored format.
 */
package com.tormelin.zone.sessionmanage;

import java.io.Serializable;

/**
 * The signed-in user as the server describes it at login.
 */
public class SessionUser implements Serializable
{
	/**
	 * These fields have no setters and are filled only when the object is built from data, such as
	 * SessionManager's deserialization.
	 */
	private String sessionId;
	private String userId;
	private String account;
	private String nickname;
	private String avatarUrl;
	private String phone;
	private int changduCoin;
	private int giftCoin;
	private long loginTime;
	/** Whether the user took today's sign-in gift. */
	public boolean signedToday;

	public String getSessionId()
	{
		return sessionId;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getAccount()
	{
		return account;
	}

	public String getNickname()
	{
		return nickname;
	}

	/**
	 * Changes only the memory copy; it is kept across restarts only after
	 * SessionManager.setUserInfo is called again.
	 */
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public int getChangduCoin()
	{
		return changduCoin;
	}

	public void addChangduCoin(int coins)
	{
		// Adds to the memory copy only; a negative number lowers the balance.
		changduCoin += coins;
	}

	public int getGiftCoin()
	{
		return giftCoin;
	}

	public long getLoginTime()
	{
		return loginTime;
	}
}

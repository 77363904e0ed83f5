package com.changdupay.app;

import android.graphics.Bitmap;

/**
 * Stand-in for the payment SDK's holder of the signed-in user (the SDK itself can't be had): the
 * main screen copies the user into it after login so that payment screens can show who pays.
 */
public class PayUserManager
{
	private static final PayUserManager instance = new PayUserManager();

	/** The user as the payment screens show it. */
	public final UserInfo userInfo = new UserInfo();

	public static PayUserManager getInstance()
	{
		return instance;
	}

	public static class UserInfo
	{
		public Bitmap avatar;
		public String account;
		public String nickname;
		public int coin;
		public int giftCoin;
		public long loginTime;
	}
}
